/*
 * Suggests a haircut when Moko appears with long hair and the user has more than 5 dust. The
 * presentation picks a random line, some personalised by name or hunger, and attaches a GET
 * HAIRCUT action. That action's effect queues the haircut, an energy change scaled by dust, and
 * happiness and affection boosts onto the user mutation queue.
 */
package com.torvavo.moko.components.presentations.closet

import com.torvavo.moko.Command
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.animation.hair.HairController
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.HairCutEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

object HairCutPresentable: Triggerable(
    Triggerable.Fitness.VERY_HIGH,
    4,
    TimeUnit.DAYS,
    true
) {

    /**
     * The weight is derived from the user's last_haircut timestamp converted to a Joda DateTime.
     */
    private fun hairLengthLevel(user: User) = HairController.hairLengthWeight(DateTime(user.last_haircut.time))

    /**
     * The hungry line is passed through given with hungriness below .3, and listOfNotNull drops it
     * whenever given yields null, so the list has six or seven entries.
     */
    private fun messages(user: User): List<String>  {
        return listOfNotNull(
            "${user.name}! I feel I need to have a haircut. What do you think? #haircut",
            "My hair is so long! Shall I have a haircut? \uD83D\uDC87\u200D\u2640\uFE0F",
            "Check out my hair! I feel I haven't had a haircut in ages! #long_hair",
            "I'm hungry... and my hair is so long. I feel like a hobo! #long_hair".given(user.character.hungriness.value < .3),
            "Oh, ${user.name}! I feel it's time for me to have a haircut! #long_hair",
            "\uD83D\uDC87\u200D\u2640\uFE0F\uD83D\uDC87\u200D\u2640\uFE0F\uD83D\uDC87\u200D\u2640\uFE0F\uD83D\uDC87\u200D\u2640\uFE0F? What do you think?",
            "I feel like a hobo - check out how long is my hair! I need a haircut! \uD83D\uDC87\u200D\u2640\uFE0F",
        )
    }

    override fun isEligibleQualifier(newEvent: Action,
                                     eventStore: ActionStore,
                                     core: CoreContext,
                                     user: User): Boolean {
        // Both thresholds are strict: a weight of exactly 70 or exactly 5 dust does not qualify.
        return newEvent == MokoAppearedAction && hairLengthLevel(user) > 70 && user.dust > 5
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Branches are tested in order, so dust 5 matches 5..10 and gives -5, dust 8 gives -5,
        // dust 11 gives -10, and dust 3 gives -2; the value is fixed now, not when the action is
        // tapped.
        val energyDeductable = when (user.dust) {
            in 11..Int.MAX_VALUE -> -10
            in 5 .. 10 -> -5
            in 2 .. 5 -> -2
            else -> 0
        }
        // The effect emits four events in order: the haircut, the energy change tagged HAIRCUT,
        // happiness up 0.1 and affection up 0.15 as percentage amounts.
        val picked = PresentableExpression(
            Say(
                message = messages(user).random(),
                action = SayAction("GET HAIRCUT", effect = {
                    Command.userMutationQueue.emit(HairCutEvent)
                    Command.userMutationQueue.emit(EnergyMutationEvent(energyDeductable, ExperiencePointsMutationEvent.MutationSource.HAIRCUT))
                    Command.userMutationQueue.emit(
                        CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.1f, MutationAmountType.PERCENTAGE))
                    )
                    Command.userMutationQueue.emit(
                        CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.15f, MutationAmountType.PERCENTAGE))
                    )
                })
            )
        ).ifNotSet(MokoAnimation.of(FaceAnimation.CheekyTounge))
        // The expression is always emitted; this presentation never completes empty.
        return Maybe.just(picked)
    }
}
