/*
 * Shows a sleepy message when the phone is unlocked at night. isEligibleQualifier accepts only a
 * PhoneUnlockedAction while Time.isNight() holds, passed through withChance(0.9). presentation
 * rebuilds the user's message list, converts it with toPresentables, draws one entry at random and
 * passes FaceAnimation.Unsatisfied to ifNotSet. Some entries set their own animation in a with
 * block, and one also emits a CharacterMutationEvent on the user mutation queue.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import com.torvavo.moko.Command
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object NightGreetingPresentables : Triggerable(
    fitness = Triggerable.Fitness.HIGH,
    frequency = 15,
    frequencyUnit = TimeUnit.HOURS
) {

    /**
     * The list is rebuilt on each call, so the user's name and the current hour are read fresh
     * each time. Plain strings and with-decorated entries share the list and are converted
     * together by toPresentables.
     */
    private fun messages(user: User) = listOfNotNull(
        "💤",
        "💤💤💤",
        "😴",
        "Hey... 😴 It's sleeping time... #sleepy",
        "🛌 Moko is sleeping! #anime_sleeping".with {
            animation = MokoAnimation.of(FaceAnimation.CutelyUnsatisfied).asChain
        },
        "${user.name}, why are you not sleeping yet? 😪".with {
            animation = MokoAnimation.of(FaceAnimation.CutelyUnsatisfied).asChain
            // Emits a FUN change of -0.01 on the user mutation queue; it sits inside the with
            // block of this one message only.
            Command.userMutationQueue.emit(
                CharacterMutationEvent(
                    characters = CharacterType.FUN,
                    amount = -0.01
                )
            )
        },
        "${user.name}, it's ${Clock.nowLocal().hourOfDay} o'clock... 😴 #sleepy",
        "💤 I'll just sleep here...".with { animation = MokoAnimation.of(BodyAnimation.SITTING_DOWN).asChain },
    )

    /**
     * For any other action the is-check fails and && skips the night term.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean = newEvent is PhoneUnlockedAction && Time.isNight().withChance(0.9)

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // random() draws one of the eight entries with equal weight, so each line, such as the
        // hour line, has a 1 in 8 chance.
        return Maybe.just(
            messages(user)
                .toPresentables()
                .random()
                .ifNotSet(MokoAnimation.of(FaceAnimation.Unsatisfied))
        )
    }
}
