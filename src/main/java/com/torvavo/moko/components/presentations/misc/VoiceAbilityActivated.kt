/*
 * Greets the user when a VoiceAbilityActivatedAction arrives, choosing one random line from a pool
 * that grows with the user's state. messages mixes plain strings with lines that with gives their
 * own animation chain. Entries wrapped in given depend on dust, the patron tag and character
 * traits. presentation turns the pool into expressions with toPresentables, picks one, and passes
 * a happy-wink animation to ifNotSet on it.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.VoiceAbilityActivatedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object VoiceAbilityActivated : Triggerable(
    fitness = Triggerable.Fitness.VERY_HIGH
) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // Eligibility depends on the action type alone; user state only changes which line is
        // said, never whether one is said.
        return newEvent is VoiceAbilityActivatedAction
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // The three unconditional entries are never removed by listOfNotNull, so the list handed
        // to toPresentables is never empty before random() picks from it.
        val message = toPresentables(messages(user)).random()

        return Maybe.just(message.ifNotSet(
            MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.Wink)
        ))
    }

    /**
     * Conditions are checked against the user at call time. For example, with dust 0, no patron
     * tag, hungriness 0.2, adventurous 0.5, affection 0.5 and happiness 0.5 the pool holds five
     * lines: the three unconditional ones, the last-energy line and the hungry line.
     */
    private fun messages(user: User) = listOfNotNull(
        "Voice System Chip activated! Hello, ${user.name}! Can you hear me? Haha, now I can annoy you even more!",
        with("Hello, hello, hello! Tralalallalala! Now I can annoy you even more!") {
            animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
        },
        "Voice System Chip activated! Hey, ${user.name} - can you hear my voice? \uD83D\uDE1A ",
        given(
            "Voice System Chip activated! Oh no, ${user.name} - you used your last energy points... I really appreciate it \uD83E\uDD70",
            user.dust == 0
        ),
        given(
            "Voice System Chip activated! Hello, my dear patron supporter! From now on you will be able to hear me! \uD83D\uDE1A ",
            user.tags.patron
        ),
        given(
            with("Yey, ${user.name}! Now we can travel around the world and you can hear my voice! \uD83D\uDE1A ") {
                animation = MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappySurprise).asChain
            },
            user.character.adventurous > 0.8
        ),
        given(
            with("Ha-ha! ${user.name}, now you can't ignore me that easily! I am hungry - look, only ${(user.character.hungriness.value * 100).toInt()} percent!") {
                animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
            },
            user.character.hungriness < 0.3
        ),
        given(
            with("Hello, lovely! Do you hear my voice? One day I wish I can hear you too! :)") {
                animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.Wink).asChain
            },
            user.character.affection > 0.7
        ),
        given(
            with("Oh, ${user.name}, can you hear me? Now you can't ignore me that easily! My happiness level is quite low, let's complete some quests?") {
                // The happiness threshold here is 0.25, lower than the 0.3 hungriness cut-off, so
                // the two conditions are independent and both lines can sit in the pool together.
                animation = MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Unsatisfied).asChain
            },
            user.character.happiness < 0.25
        )
    )
}
