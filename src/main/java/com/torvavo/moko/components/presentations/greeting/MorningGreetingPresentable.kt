/*
 * Greets the user in the morning when the phone is unlocked, choosing a random line from a pool
 * that includes a live hour readout and two entries with side effects. Those two with blocks set a
 * happy-surprise animation and emit an energy mutation and a small happiness mutation onto
 * Command.userMutationQueue. A wink is handed to ifNotSet as the fallback animation. The object
 * passes Fitness.HIGH, 15 hours and true to Triggerable.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object MorningGreetingPresentable : Triggerable(
    Triggerable.Fitness.HIGH,
    15L,
    TimeUnit.HOURS,
    true
) {

    /**
     * Eight entries are unconditional and the patron line goes through given, so the pool has
     * eight or nine entries; the hour in the "Look how it is" line comes from Clock.nowLocal() at
     * the moment the list is built.
     */
    private fun messages(user: User): List<Any> = listOfNotNull(
            "Good morning, ${user.name}! Are you ready for the day? \uD83D\uDE0A #morning",
            "Moko is the first thing needs to be seen in the morning! \uD83D\uDE0A",
            "⏰ Wakey, wakey!",
            "Rise and shine! What are we doing - school, work, lazy potato? \uD83D\uDE42",
            "First thing in the morning? My smile! \uD83E\uDD17",
            with("Rise ans shine! \uD83C\uDF1E Here is a free energy for you!") {
                animation = MokoAnimation.of(FaceAnimation.HappySurprise).asChain
                // Both with blocks in this list run whenever messages is called, so this emit and
                // the happiness emit below happen on each presentation, whichever entry random()
                // then picks.
                Command.userMutationQueue.emit(EnergyMutationEvent(1, ExperiencePointsMutationEvent.MutationSource.OTHER))
            },
            with("${user.name}! I like seeing you the first thing in the morning!") {
                animation = MokoAnimation.of(FaceAnimation.HappySurprise).asChain
                // Targets CharacterType.HAPPINESS with a delta of 0.01, separate from the energy
                // event above.
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.01))
            },
            "Look how it is! ${user.name}! It's ${Clock.nowLocal().hourOfDay} o'clock already, wakey-wakey!",
            given("Wakey-wakey my cute Patreon supporter! \uD83D\uDE43 Time to have some breakfast!", user.tags.patron)
        )

    /**
     * Uses an is check, so any PhoneUnlockedAction instance qualifies. Because && short-circuits,
     * withChance, given Time.isMorning() and 0.20, is called only for unlock actions.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        (newEvent is PhoneUnlockedAction && withChance(Time.isMorning(), 0.20))

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Wink is the fallback animation handed to ifNotSet.
        val picked = messages(user).toPresentables().random().ifNotSet(MokoAnimation.of(FaceAnimation.Wink))
        return Maybe.just(picked)
    }
}
