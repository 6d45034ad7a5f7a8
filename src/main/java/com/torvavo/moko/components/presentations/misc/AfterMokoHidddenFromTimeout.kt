/*
 * Greets the user when Moko reappears shortly after leaving the screen on a timeout.
 * isEligibleQualifier looks for a MokoLeavesScreenAfterTimeout among the last four minutes of the
 * action store. presentation then searches the last five minutes for the latest such action, reads
 * its reason and picks a random line fitting that reason.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.MokoLeavesScreenAfterTimeout
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object AfterMokoHidddenFromTimeout : Triggerable(
    Triggerable.Fitness.VERY_HIGH,
    frequencyUnit = TimeUnit.HOURS
) {

    /**
     * Each entry built with given pairs a line with a check against reason, and listOfNotNull
     * removes any that come back null. The two plain strings carry no condition and are always
     * kept, so the list is never empty and random() cannot throw.
     */
    private fun messages(
        user: User,
        reason: MokoLeavesScreenAfterTimeout.LeavingReason
    ) = listOfNotNull(
        given(
            "Hey, ${user.name}! That's rude - Siri was complaining about her life...",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.SIRI
        ),
        given(
            "${user.name}! I was chatting with Siri! You missed me some much?",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.SIRI
        ),
        given(
            "Haha, Siri wanted to tell me a joke but she forgot! \uD83D\uDE05",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.SIRI
        ),
        given(
            "Watching old memes - LIKE A BAUSS! \uD83D\uDE05",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.MEMES
        ),
        given(
            "I love a good dose of memes... like every 10 minutes! \uD83D\uDE05",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.MEMES
        ),
        given(
            "Fine! Let's watch memes together? \uD83D\uDE05",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.MEMES
        ),
        given(
            "Hey, did you miss me already? Fine, let's watch memes together? \uD83D\uDE05",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.MEMES
        ),
        "Hello! I just left and you miss me already! Cute! \uD83E\uDD70",
        given(
            "${user.name} you miss me so much! Haha, I was just chatting with Siri!",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.SIRI
        ),
        given(
            "Oh ${user.name}! Doesn't let me to have a rest! \uD83D\uDE24 But cute though!",
            reason == MokoLeavesScreenAfterTimeout.LeavingReason.REST
        ),
        "${user.name}! Looks like you really miss me! I just left for a second! \uD83D\uDE04"
    )

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // Both conditions must hold. filterIsInstance plus any() asks only whether at least one
        // timeout exit falls in the window, not how many there were or for what reason.
        return newEvent is MokoAppearedAction &&
                eventStore.last(4L, TimeUnit.MINUTES)
                    .filterIsInstance<MokoLeavesScreenAfterTimeout>()
                    .any()

    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // The search window is five minutes against the four-minute eligibility check, so an
        // action that passed that check stays inside this window for at least one more minute.
        // last throws NoSuchElementException if nothing matches.
        val picked = PresentableExpression(
            Say(
                text = store.last(5L, TimeUnit.MINUTES)
                    .last { it is MokoLeavesScreenAfterTimeout }
                    .let {
                        // The predicate above already guarantees the type, so this cast cannot
                        // fail. The last matching element of the returned list supplies the
                        // reason.
                        it as MokoLeavesScreenAfterTimeout
                    }.reason.let {
                        messages(user, it).random()
                    }
            )
        ).ifNotSet(MokoAnimation.of(FaceAnimation.CheekyTounge))
        return Maybe.just(picked)
    }


}
