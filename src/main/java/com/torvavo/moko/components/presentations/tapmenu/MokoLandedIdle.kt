/*
 * Reacts to a MokoLanded action by playing one randomly picked body-and-face animation pair
 * directly, and never hands an expression back to the presentation pipeline. isEligibleQualifier
 * gates on the action type together with a 0.8 passed to withChance. presentation then starts the
 * animation as a side effect, before it returns. It returns an empty Maybe, so the animation is
 * the whole visible reaction.
 */
package com.torvavo.moko.components.presentations.tapmenu

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoLanded
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe

/**
 * Runs at LOW fitness.
 */
object MokoLandedIdle : Triggerable(fitness = Triggerable.Fitness.LOW) {
    /**
     * Only a MokoLanded event can pass, and withChance also gets 0.8 alongside that check, so a
     * landing alone does not decide the result.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance(newEvent is MokoLanded, 0.8)

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {

        // The list has 17 entries, and SITTING_DOWN with EyesWanderAround appears three times.
        // random() picks uniformly by entry, so that pair comes up 3 times in 17 and every other
        // pair 1 in 17. play() runs as soon as presentation is called, not when the returned Maybe
        // is subscribed.
        listOf(
            MokoAnimation(BodyAnimation.CRAZY_GUESTURE, FaceAnimation.CutelyUnsatisfied),
            MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Unsatisfied),
            MokoAnimation(BodyAnimation.JUMP_KICK, FaceAnimation.ShockBLush),
            MokoAnimation(BodyAnimation.SEARCHING_POCKETS, FaceAnimation.Confused),
            MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.SatisfiedWithEyesClosed),
            MokoAnimation(BodyAnimation.LOOKING_BEHIND, FaceAnimation.CheekyTounge),
            MokoAnimation(BodyAnimation.NERVOUS, FaceAnimation.Fear),
            MokoAnimation(BodyAnimation.PUNCH, FaceAnimation.Angry),
            MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Angry),
            MokoAnimation(BodyAnimation.HEAD_NOD, FaceAnimation.HappySurprise),
            MokoAnimation(BodyAnimation.LOOK_ITSELF, FaceAnimation.Confused),
            MokoAnimation(BodyAnimation.SHOULDER_RUB, FaceAnimation.EyesWanderAround),
            MokoAnimation(BodyAnimation.SITTING_DOWN, FaceAnimation.EyesWanderAround),
            MokoAnimation(BodyAnimation.SITTING_DOWN, FaceAnimation.EyesWanderAround),
            MokoAnimation(BodyAnimation.SITTING_DOWN, FaceAnimation.EyesWanderAround),
            MokoAnimation(BodyAnimation.NO_NO_NO, FaceAnimation.HappySurprise),
            MokoAnimation(BodyAnimation.JUMP_DOWN, FaceAnimation.Angry)
        ).random().play()

        // Empty, so nothing is queued for display; the only reaction is the animation already
        // started above.
        return Maybe.empty()
    }
}
