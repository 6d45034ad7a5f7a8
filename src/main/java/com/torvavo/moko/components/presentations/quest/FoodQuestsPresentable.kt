/*
 * Picks a food-themed line for Moko to say on a periodic wakeup or when Moko appears. presentation
 * scans the ActionStore for the newest QuestCaptureSuccess from the last 24 hours whose quest
 * rewards a FOOD character mutation and has captures. If one is found, foodMessages quotes its
 * last captured answer. If none is found, noFoodRecordsMessages reacts to the time of day and to
 * hungriness. If the chosen list comes back empty, the Maybe ends without a value.
 */
package com.torvavo.moko.components.presentations.quest

import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.QuestCaptureSuccess
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.isOlderThan
import com.torvavo.moko.extension.isWithin
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

/**
 * User said something about food -> log entry
 *
 * Moko when receives it:
 * 1. Immediate check - was this food entry recent? (within 24h)
 * 2. If no - print a message about the lack of food entries
 * 3. If yes - print a message about the last food, depending on the time of the day
 */
object FoodQuestsPresentable : Triggerable(
    frequency = 4,
    frequencyUnit = TimeUnit.HOURS,
    isLatched = true
) {
    /**
     * Only PeriodicWakeup and MokoAppearedAction pass the event test, and that result together
     * with 0.6 is handed to withChance, which gives the final answer.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = withChance(
        newEvent == PeriodicWakeup || newEvent == MokoAppearedAction,
        0.6
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Maybe.create runs this body only at subscription, so the store scan and every Time check
        // happen at that moment, not when presentation is called.
        return Maybe.create { done ->
            val last: QuestCaptureSuccess? =
                store.filterIsInstance<QuestCaptureSuccess>()
                    .filter { success ->
                        success.quest.quest.rewards.any { reward -> reward.characterMutation.any { it.characters == CharacterType.FOOD } } &&
                                success.quest.userExpiringQuest.captures.isNotEmpty()
                    }
                    .filter { it.time.isWithin(24, TimeUnit.HOURS) }
                    .maxByOrNull { it.time }

            // maxByOrNull gives null when no entry passes both filters, and null selects the
            // no-records lines. Otherwise the entry with the greatest time wins: entries 2 and 10
            // hours old give the 2-hour one.
            val messages = when (last == null) {
                true -> noFoodRecordsMessages(user)
                else -> foodMessages(user, last)
            }

            // An empty list means no condition holds right now, so onComplete ends the Maybe with
            // no expression rather than an error.
            if (messages.isNotEmpty()) {
                // Reached only with at least one message, because of the isNotEmpty branch above.
                val randomMessage = messages.random()!!
                val say = Say.just(randomMessage)
                done.onSuccess(
                    PresentableExpression(
                        say,
                        MokoAnimation(BodyAnimation.CRYING)
                    )
                )
            } else done.onComplete()
        }
    }

    /**
     * captures.last() depends on the caller's filter having required non-empty captures. A weekday
     * afternoon yields only the afternoon line, while a weekend afternoon adds the weekend line
     * too. The dinner line needs quest.time.isOlderThan(4, HOURS) on top of Time.isEvening().
     */
    private fun foodMessages(user: User, quest: QuestCaptureSuccess): List<String> {
        // listOfNotNull keeps only the non-null results of given, so the returned list can be
        // empty.
        return listOfNotNull(
            "Good morning! Are we having ${quest.quest.userExpiringQuest.captures.last().answer} again? \ud83d\ude06".given(Time.isMorning()),
            "${user.name}! I loved the ${quest.quest.userExpiringQuest.captures.last().answer} we had not long time ago! \ud83d\ude1a  \ud83d\ude06".given(Time.isAfternoon()),
            "What a beautiful weekend! You and my favorite ${quest.quest.userExpiringQuest.captures.last().answer} we had not long time ago! \ud83d\ude1a  \ud83d\ude06".given(Time.isWeekend()),
            "Hohohoho! Is it dinner time? I smell dinner! Let me guess - is it ${quest.quest.userExpiringQuest.captures.last().answer}? \ud83e\udd24".given(Time.isEvening() && quest.time.isOlderThan(4, TimeUnit.HOURS)),
        )
    }

    /**
     * The hunger checks use strict bounds: 0.9 adds both the above-0.6 and above-0.8 lines, 0.7
     * adds only the first, and 0.3 through 0.6 adds none, which leaves only the time-of-day lines.
     * Below 0.3, the plain hungry line is joined by the morning or weekend variant when that also
     * holds.
     */
    private fun noFoodRecordsMessages(user: User): List<String> {
        return listOfNotNull(
            "Good morning! When can we eat? I am starving! \ud83c\udf55\ud83c\udf55".given(Time.isMorning()),
            "${user.name}! Don't forget to share your breakfast with me! \ud83e\udd6a".given(Time.isMorning()),
            "Good afternoon, ${user.name}! What's for lunch? I haven't eaten in a while! \ud83c\udf55\ud83c\udf55".given(Time.ofTheDay() == Time.TimeOfDay.Afternoon),
            "${user.name} I haven't had any food today, right? I am starving! What's for dinner? \ud83c\udf55\ud83c\udf55".given(Time.ofTheDay() == Time.TimeOfDay.Evening),
            "Do I look fat? No? Well, then maybe I could have something to eat? Hehe! \ud83c\udf55\ud83c\udf55".given(user.character.hungriness.value > 0.6f),
            "\ud83e\udd6a Fatty me! But I feel I haven't eaten today! Have I? \ud83c\udf55\ud83c\udf55".given(user.character.hungriness.value > 0.8f),
            "\ud83d\ude2d ${user.name} I am hungry. Why you don't feed me....".given(user.character.hungriness.value < 0.3f),
            "\ud83d\ude2d ${user.name} Good morning... I am very hungry...".given(user.character.hungriness.value < 0.3f && Time.isMorning()),
            "How is your weekend, ${user.name}? Can you share some photos of food for me? I'm very hungry...".given(user.character.hungriness.value < 0.3f && Time.isWeekend()),
        )
    }
}
