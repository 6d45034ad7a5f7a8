/*
 * Reacts to a CameraButtonPressedAction with one of seven camera remarks, each setting its own
 * face or body animation. isEligibleQualifier checks only the action type. presentation rebuilds
 * the message list from the current User and picks one entry with the random extension imported
 * from com.torvavo.moko.extension. The base class is given VERY_HIGH fitness and TimeUnit.DAYS as
 * its frequencyUnit.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.Command
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.CameraButtonPressedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

/**
 * Reacts when the user presses the camera button; the first message slightly raises affection.
 */
object CameraPressedPresentable : Triggerable(Triggerable.Fitness.VERY_HIGH, frequencyUnit = TimeUnit.DAYS) {

    /**
     * Kotlin's with runs its block at once. Building this list therefore runs all seven blocks in
     * order, including the emit to Command.userMutationQueue. That emit happens on every call to
     * messages, before any entry is picked.
     */
    private fun messages(user: User) = listOfNotNull(
        with("\uD83D\uDE33 ${user.name}! How about let's take photos of donuts?!") {
            // Runs only when this line is shown, so only this line queues a 0.01 affection mutation.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            animation = MokoAnimation.of(FaceAnimation.HappySurprise).asChain
        },
        with("Taking photos without me? \uD83D\uDE19 Or of me? \uD83E\uDD2D") {
            animation = MokoAnimation.of(FaceAnimation.HappySurprise).asChain
        },
        with("Is it a bird? Is it a plane? No, it's just millions pixels... \uD83D\uDE16") {
            animation = MokoAnimation.of(FaceAnimation.Confused).asChain
        },
        with("What are you going to take a photo of, you baka! I am watching you! \uD83D\uDE24 ") {
            animation = MokoAnimation.of(FaceAnimation.HappyBlush).asChain
        },
        with("Oh, oh - let me take a selfie!") {
            // This line and the next both use CHICKEN_DANCE as the body animation and name no face
            // animation.
            animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE).asChain
        },
        with("Wow, you know how to take photos? Ok boomer") {
            animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE).asChain
        },
        with("Take photo of me, of me! \uD83D\uDE24") {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Angry).asChain
        }
    )

    /**
     * Eligibility depends on the action type alone; the store, context and user are not read.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean = newEvent is CameraButtonPressedAction

    /**
     * This uses the imported random extension from com.torvavo.moko.extension, which takes
     * precedence over the default collection one. messages is rebuilt on each call, so user.name
     * is current.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(messages(user).random())

}
