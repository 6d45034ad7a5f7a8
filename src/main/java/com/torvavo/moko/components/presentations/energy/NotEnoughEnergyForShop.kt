/*
 * Answers a NotEnoughEnergyAction with a consoling line and an OPEN WALLET button. messages builds
 * the candidates, and presentation turns them into expressions, draws one and supplies a
 * searching-pockets fallback animation through ifNotSet. It then rebuilds the Say so the chosen
 * text carries the wallet intent. Two candidates are conditional, one on stored dustCilo and one
 * on user.tags.patron; the patron one also grants energy.
 */
package com.torvavo.moko.components.presentations.energy

import android.content.Intent
import com.torvavo.moko.Command
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.NotEnoughEnergyAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.EnergyMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Passes Fitness.HIGH, where HalloweenPresentable passes MEDIUM and EnergyPresentables keeps the
 * default.
 */
object NotEnoughEnergyForShop : Triggerable(Triggerable.Fitness.HIGH, 20, TimeUnit.MINUTES, true) {
    /**
     * There is no chance gate, so every NotEnoughEnergyAction qualifies, subject only to what
     * Triggerable does with its constructor arguments.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User) =
        newEvent is NotEnoughEnergyAction

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // ifNotSet receives SEARCHING_POCKETS with FaceAnimation.Fear, while the patron entry
        // assigns its own animation inside its block.
        val expression = messages(user).toPresentables()
            .random()
            .ifNotSet(MokoAnimation(BodyAnimation.SEARCHING_POCKETS, FaceAnimation.Fear))

        val intent = Intent(
            coreContext.context,
            MainActivity::class.java
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = "INTENT_ACTION_OPEN_SUMMARY_FINANCES"
        val action = SayAction("OPEN WALLET", intent)

        // keep the picked message, attach the wallet action to it
        val picked = expression.copy(Say(message = expression.say!!.message, action = action))
        return Maybe.just(picked)
    }

    /**
     * The with(...) argument of the last entry is evaluated before given sees user.tags.patron,
     * for every user. The "12 free energy a day" text is 24 hours divided by the 2-hour interval
     * stated in the same line.
     */
    private fun messages(user: User) = listOfNotNull(
        given("Oh, ${user.name}! You don't have enough energy points... But you have ${user.dustCilo} waiting for you!", user.dustCilo > 0),

        "Oh, ${user.name}! You don't have enough energy points... But you get 3 points for every short ad you watch!",

        "${user.name}, you get a free energy point every 2 hours! #yup_yup",

        "Oh, no! Did you check you energy silo? Maybe you have them waiting for you!",

        "Did you know you get 1 point every 2 hours? That's 12 free energy a day!",

        "Hmmm, maybe we have some energy points waiting for us in the silo?",

        given(with("You don't have enough energy. \uD83D\uDE13 However! Because you are my Patreon.com supporter, I will give you a small present!") {
            // Grants 3 energy, and unlike the Halloween gift it passes no MutationSource.
            Command.userMutationQueue.emit(EnergyMutationEvent(3))
            // Gives this entry HAPPY with SatisfiedWithEyesClosed, wrapped by asChain.
            animation = MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.SatisfiedWithEyesClosed).asChain
        }, user.tags.patron)
    )
}
