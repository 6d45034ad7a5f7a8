/*
 * Decides whether Moko should remark on the user's happiness and, if so, picks one line to show.
 * isEligibleQualifier lets only an appearance or periodic wakeup through, and only while happiness
 * is outside the 0.3 to 0.6 band. presentation then builds the candidate lines for the same bands
 * and emits one at random as a Maybe. No state is kept between calls: each call reads
 * user.character.happiness again.
 */
package com.torvavo.moko.components.presentations.character

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object HappinessPresentable : Triggerable(Triggerable.Fitness.MEDIUM, 4L, TimeUnit.HOURS, true) {

    /**
     * True only when both checks pass. For example, 0.45 returns false and 0.65 returns true.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        return (newEvent == MokoAppearedAction || newEvent == PeriodicWakeup)
                && (user.character.happiness < .3 || user.character.happiness > .6)
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {

        // Rebuilt on each call, so the candidates follow the current happiness.
        val msgs = messages(user)

        // Maybe.empty covers happiness from 0.3 to 0.6 inclusive, where no threshold below holds.
        // Otherwise one converted candidate is chosen uniformly at random.
        return if (msgs.isEmpty()) Maybe.empty()
        else Maybe.just(msgs.toPresentables().random())
    }

    /**
     * Each entry is gated by given on a happiness threshold before listOfNotNull collects it. At
     * 0.65 only the two lines above 0.6 pass, at 0.75 all four upbeat lines pass, and below 0.3
     * the five sad lines pass.
     */
    private fun messages(user: User) = listOfNotNull(
        with("${user.name}, I am feeling unhappy. Why don't you play with me?") {
            animation = MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Confused).asChain
        }.given(user.character.happiness < .3),
        with("${user.name}... It seems you don't like to spend time with me...") {
            animation = MokoAnimation(faceAnimation = FaceAnimation.Confused).asChain
        }.given(user.character.happiness < .3),
        with("${user.name}? Let's do some quests, okay? #please_please") {
            animation = MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Confused).asChain
        }.given(user.character.happiness < .3),
        with("${user.name}... I feel you don't like me... #sad") {
            animation = MokoAnimation(BodyAnimation.DISAPPROVING).asChain
        }.given(user.character.happiness < .3),
        with(
            "${user.name}... I feel really lonely recently... And seems you don't like to play with me..."
        ) {
            animation = MokoAnimation(faceAnimation = FaceAnimation.Fear).asChain
        }.given(user.character.happiness < .3),
        with("${user.name}! I am so happy to see you!") {
            animation = MokoAnimation(BodyAnimation.WAVING, FaceAnimation.HappySurprise).asChain
        }.given(user.character.happiness > .7),
        with("${user.name}! You make me very happy! How is your day?") {
            animation = MokoAnimation(BodyAnimation.WAVING, FaceAnimation.HappySurprise).asChain
        }.given(user.character.happiness > .6),
        with("${user.name}, you make be happy! It's nice being around you :)") {
            animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.CheekyTounge).asChain
        }.given(user.character.happiness > .6),
        with(
            "${user.name} I feel very happy today! Thank you for being with me :)"
        ) {
            animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappySurprise).asChain
        }.given(user.character.happiness > .7),
    )
}
