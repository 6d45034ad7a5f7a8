/*
 * Responds to a completed app quest with a line about the app that was used, chosen by the user's
 * state. isEligibleQualifier accepts any AppQuestCompletedAction. presentation casts the event
 * back to that type and passes the user, quest and used app to messages. messages builds an
 * anonymous MessageTemplate whose overrides return candidate lines for each state, and pickSingle
 * on that template yields the expression. Lines built with given are nullable, and filterNotNull
 * removes the null ones before a list is returned.
 */
package com.torvavo.moko.components.presentations.quest

import com.torvavo.moko.Environment
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppQuestCompletedAction
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User

import io.reactivex.Maybe
import java.util.Locale

object AppQuestPresentable : Triggerable() {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // A type test, so every AppQuestCompletedAction qualifies whatever app or quest it
        // carries; the cast in presentation relies on this.
        return newEvent is AppQuestCompletedAction
    }

    /**
     * Builds a new template on each call and captures user, quest and app. Each list's strings are
     * built when its method runs, so Time.ofTheDay() and Environment.lastGuess are read at that
     * moment, not when the template is created.
     */
    fun messages(user: User, quest: AppQuest, app: AppPackage): MessageTemplate {
        return object : MessageTemplate(user) {
            override fun generic(): List<String?> {
                // Example: with Environment.lastGuess null at a time that is neither night nor
                // morning, the first, fourth and fifth lines become null and only the second and
                // third remain.
                return listOf(
                    "Wah, is this Christmas? At first ${Environment.lastGuess} and now ${app.name}?! \ud83e\udd29".given(Environment.lastGuess.notNull()),
                    "You know, ${app.name} is a good ${quest.tag} app! Especially for this ${Time.ofTheDay().toString().lowercase(Locale.getDefault())}",
                    "Yeyeyeeey! Fun time with ${user.name} and ${app.name}! \ud83e\udd29",
                    "I like using ${app.name} with you, but I think it's time for bed...".given(Time.isNight()),
                    "Haha, first thing in the morning - ${app.name}?! \ud83d\ude05 #happy".given(Time.isMorning())
                ).filterNotNull()
            }

            /**
             * The bedtime line checks Time.ofTheDay() against TimeOfDay.Night directly. The last
             * line uses the enum's name where the fourth uses toString(), and both are lowercased
             * with the default locale.
             */
            override fun isAffectionate(): List<String?> {
                return listOf(
                    "It's so cute! You, me and ${app.name} \ud83e\udd70",
                    "${user.name}! Was that our date? Like ${app.name} and Chill? \ud83e\udd23",
                    "Haha, I enjoy using ${app.name} with you \ud83e\udd70",
                    "\ud83d\ude18 Quite romantic, isn't it? ${Time.ofTheDay().toString().lowercase(Locale.getDefault())}, me, you and ${app.name}!",
                    "Waahh \ud83e\udd70 I am so happy. Let's go sleep?".given(Time.ofTheDay() == Time.TimeOfDay.Night),
                    "You, me, ${app.name} and this beautiful ${Time.ofTheDay().name.lowercase(Locale.getDefault())} - what else can I wish for \ud83e\udd70"
                ).filterNotNull()
            }

            /**
             * These lists, like the full, fun and happy ones below, have no conditional lines, so
             * they are typed List<String> and need no filterNotNull.
             */
            override fun isBored(): List<String> {
                return listOf(
                    "Nice, we got some reward! But I still feel so bored...",
                    "${app.name} is cool and so forth... but I feel bored...",
                    "Even after ${app.name} I still feel bored... #bored",
                    "We should do more fun things together... #bored"
                )
            }

            override fun isFull(): List<String> {
                return listOf(
                    "I ate so much... ${app.name} really helps my brain... #fatty"
                )
            }

            override fun isFun(): List<String> {
                return listOf(
                    "Trololo! ${app.name} is crazy cool! That was fun! \ud83d\ude06"
                )
            }

            override fun isHappy(): List<String> {
                return listOf(
                    "You know... I am truly happy \ud83e\udd2d",
                    "I am happy we spend time together - ${app.name} is cool! \ud83d\ude0a"
                )
            }

            /**
             * When Environment.lastGuess is null, the second line drops out and two lines are
             * left.
             */
            override fun isHungry(): List<String?> {
                return listOf(
                    "Yey! Quest complete! Now... I need some food! #hungry",
                    "Quest complete! Now... I need some tasty food instead of ${Environment.lastGuess}".given(Environment.lastGuess.notNull()),
                    "Good! You like using ${app.name}, but how about feeding me?! \ud83d\ude24"

                ).filterNotNull()
            }

            override fun isPatreonSupporter(): List<String?> {
                return listOf("Thanks my cute Patron #anime_kiss")
            }

            /**
             * Only this line lowercases the app name (default locale); elsewhere it is inserted as
             * it stands.
             */
            override fun isSad(): List<String?> {
                return listOf(
                    "Finally we spend some time together... even if it's ${app.name.lowercase(Locale.getDefault())} \ud83d\ude13",
                    "Thanks. We don't really spend much time together, do we... \ud83d\ude14 #anime_sad"
                )
            }

            override fun notAffectionate(): List<String?> {
                return listOf("You are a good friend! Finally we spent some time together \ud83d\ude03")
            }
        }
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        return just {
            // The cast lets Kotlin smart-cast event for the appQuest and usedApp reads below. A
            // different action type would throw ClassCastException, which the type test in
            // isEligibleQualifier screens out.
            event as AppQuestCompletedAction

            messages(
                user,
                event.appQuest,
                event.usedApp
            ).pickSingle()
        }
    }
}
