/*
 * Offers Moko's health-advice conversations. isEligibleQualifier decides which incoming actions
 * may start one, and presentation builds a fresh MessageTemplate for the user and picks one of its
 * presentables at random. The template's generic list holds three branching dialogs, about diet,
 * salt and exercise. Each dialog is built with withAnyDialog from an animated opening line
 * followed by reply-to-reaction pairs, and some of those pairs are nested dialogs themselves. The
 * user's name and character state are read when the template is built, so each presentation
 * reflects the current user.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Context
import com.torvavo.moko.Environment
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.SportsQuestCompletedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Once shown, this waits three days before it can trigger again; it can come
 * back after that cooldown.
 */
object HealthPresentable: Triggerable(frequency = 3, frequencyUnit = TimeUnit.DAYS) {

    /**
     * Only taps, periodic wakeups, Moko appearing and completed sports quests pass the event-type
     * check. That check and the 0.4 chance are both handed to withChance, which decides the
     * result, so a matching event alone is not the whole condition.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
            withChance(newEvent is OnMokoTapAction || newEvent is PeriodicWakeup ||
                                newEvent is MokoAppearedAction ||
                                newEvent is SportsQuestCompletedAction, .4)

    /**
     * Builds a new anonymous MessageTemplate on every call. Because the dialog text interpolates
     * user.name and the salt reply reads user.character.affection, nothing here is cached between
     * presentations.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate {

        return object: MessageTemplate(user) {

            override fun generic(): List<Any> {
                // listOfNotNull keeps only the non-null dialogs, so any of the three withAnyDialog
                // results that comes back null is dropped instead of being stored.
                return listOfNotNull(
                        HealthPresentable.withAnyDialog(
                                animatedWith( "${user.name}, are you eating a health diet?", BodyAnimation.HEAD_NOD, FaceAnimation.EyesWanderAround),

                                "Like what?" to withAnyDialog( animatedWith("Fruit daily, some whole grains, less fast food...", FaceAnimation.CheekyTounge),
                                        "Yes, I do!" to animatedWith("Good! I want to stay with you as long as possible... #anime_shy", BodyAnimation.I_AM_JUST_SAYING),
                                        "No" to withAnyDialog( animatedWith("${user.name}!!! Imma kick you! Treat your body well!", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.Laughing),
                                                "Why?" to animatedWith("Well... Because I want to stay with you as long as possible... #anime_shy", BodyAnimation.I_AM_JUST_SAYING)),
                                        "Why asking?" to animatedWith("Well... Because I want to stay with you as long as possible... #anime_shy", BodyAnimation.I_AM_JUST_SAYING)),

                                "No" to withAnyDialog( animatedWith("${user.name}!!! Imma kick you! Treat your body well!", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.Laughing),
                                        "Why?" to animatedWith("Well... Because I want to stay with you as long as possible... #anime_shy", BodyAnimation.I_AM_JUST_SAYING)),

                                "Hmmm..." to Environment.run { "Yeah yeah, you eat $lastGuess and $mostPopularPhoto every day, huh!" } given (Environment.lastGuess.notNull() && Environment.mostPopularPhoto.notNull())
                        ),

                        HealthPresentable.withAnyDialog(
                                animatedWith("${user.name}, make sure to eat less salt...", BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.EyesWanderAround),
                                "Why?" to HealthPresentable.withAnyDialog(
                                        "Well, salt raises blood pressure. Not good to your body...",
                                        "I love salt!" to animatedWith("But I love you and I don't want you to get ill... #anime_shy", BodyAnimation.DISAPPROVING, FaceAnimation.CutelyUnsatisfied) given (user.character.affection > .5)),
                                "Yes, mum!" to animatedWith("What! I am not your mom, you silly! #anime_laugh", BodyAnimation.LAUGHING, FaceAnimation.Laughing),
                                "What should I eat?" to animatedWith("Here, lots of bananas. Eat eat eat eat now!", BodyAnimation.CHICKEN_DANCE, FaceAnimation.Laughing).with { FX.Spawn("banana", 50) }
                        ),

                        HealthPresentable.withAnyDialog(
                                animatedWith("${user.name}! Make sure to be active. Human body needs exercise!", BodyAnimation.I_AM_JUST_SAYING),
                                "Okay, mom!" to animatedWith("Heeeey!!!! I am not your mom!!! #anime_funny", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.Laughing),
                                "I am active!" to animatedWith("That's good. We can go for a run together #running", BodyAnimation.HEAD_NOD, FaceAnimation.HappyBlush),
                                "Too lazy" to animatedWith("Fine!!! It's not like I care... or anything... #anime_shy", BodyAnimation.THREATENING, FaceAnimation.CutelyUnsatisfied)
                        )
                )
            }

            /**
             * Adds no affection-specific lines, because listOfNotNull() called with no arguments
             * yields an empty list.
             */
            override fun isAffectionate(): List<Any> {
                return listOfNotNull()
            }

            /**
             * Adds no hunger-specific lines either, so within this template only generic()
             * supplies dialogs.
             */
            override fun isHungry(): List<Any> {
                return listOfNotNull()
            }
        }
    }

    /**
     * One presentable is picked at random on each call, and the Maybe emits just that single
     * value.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Maybe.just emits exactly one value, so this never completes empty. random() throws
        // NoSuchElementException on an empty collection, so presentables must keep at least one
        // entry.
        return Maybe.just (
                messagesTemplate(coreContext.context, user, store).presentables.random()
        )
    }
}
