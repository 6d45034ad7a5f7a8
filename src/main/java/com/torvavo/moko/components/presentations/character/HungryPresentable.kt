/*
 * Decides whether and what the character says about its hunger. isEligibleQualifier accepts only a
 * MokoAppearedAction or PeriodicWakeup while hungriness lies outside the middle band. presentation
 * then builds the message pool from that same hungriness value through messages and emits one
 * entry chosen at random. The thresholds in messages are separate from the eligibility band, so
 * the two have to be kept consistent by hand whenever either one changes.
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

object HungryPresentable : Triggerable(
    Fitness.MEDIUM,
    6,
    TimeUnit.HOURS,
    true
) {
    // Only the lines whose hungriness condition holds are kept.
    private fun messages(user: User): List<PresentableExpression>{
        // The conditions overlap, so a more extreme value keeps more lines. At hungriness 0.22
        // only the five < 0.3 entries survive. At 0.05 all eight low entries do. At 0.95 all eight
        // high entries (> 0.7, > 0.8, > 0.85, > 0.9) do.
        return listOfNotNull(
            with("\uD83E\uDD15 Hungry... and unhappy...") {
                animation = MokoAnimation(BodyAnimation.DISAPPROVING, FaceAnimation.Confused).asChain
            }.given(user.character.hungriness < 0.2),

            with("\uD83C\uDF55? ❤️? \uD83E\uDD37‍♀️") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.3),

            with("\uD83D\uDE23 hungry... #starving") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.2),

            with("\uD83C\uDF54? \uD83D\uDE25") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.3),

            with("\uD83E\uDD7A I'm hungry...") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.3),

            with("\uD83D\uDE0F\uD83C\uDF54") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.3),

            with("\uD83D\uDE0F\uD83C\uDF69") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.3),

            with("I'm dying. \uD83E\uDD12 Please feed me... #hungry") {
                // This is the strictest low threshold. Below 0.1 it joins the seven other low
                // lines, so it is picked about one time in eight.
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness < 0.1),

            with("\uD83D\uDE0C I'm so full") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.7),

            with("\uD83D\uDE2B I ate too much!") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.7),

            with("\uD83E\uDD24 Thank you for feeding me") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.7),

            with("\uD83E\uDD22 Ate too mcuh") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.ShockBLush).asChain
            }.given(user.character.hungriness > 0.85),

            with("\uD83E\uDD22 Ate too mcuh") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.85),

            with("You take care of me well, thank you! \uD83E\uDD70") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.8),

            with("I'm so full! Fatty Moko is fatty! \uD83C\uDF54\uD83C\uDF54\uD83C\uDF54\uD83C\uDF54") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.8),

            with("Who is fatty? Moko is fatty! \uD83C\uDF54\uD83C\uDF54\uD83C\uDF54") {
                animation = MokoAnimation(faceAnimation = FaceAnimation.Unsatisfied).asChain
            }.given(user.character.hungriness > 0.9)

        )
    }

    /**
     * For example, 0.27 and exactly 0.7 are rejected, while 0.24 and 0.71 pass. Every passing
     * value matches at least three messages: the < 0.3 group covers everything under 0.25, and the
     * three > 0.7 lines cover everything above 0.7. An eligible call therefore never reaches the
     * empty branch in presentation.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = (newEvent == MokoAppearedAction || newEvent == PeriodicWakeup)
            && (user.character.hungriness < 0.25 || user.character.hungriness > 0.7)

    /**
     * The message list is rebuilt on each call from the current hungriness. The chosen line
     * therefore reflects the value at presentation time, not the value seen during the eligibility
     * check.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = messages(user).let {mes ->
        if(mes.isEmpty())
            // This is reached only when no threshold matches. For example, hungriness 0.5 gets
            // here if presentation is called without passing the eligibility check. Returning
            // empty avoids picking from an empty list.
            Maybe.empty()
        else
            Maybe.just(
                mes.toPresentables().random()
            )
    }

}
