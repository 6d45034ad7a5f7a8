/*
 * Comments on the user's dust value, shown to them as energy points, when the energy shop is
 * opened. isEligibleQualifier passes its action-type check through withChance(0.9). presentation
 * rebuilds the message pool from the current User, picks one line with the standard random and
 * wraps it in Say.just with a CheekyTounge face animation.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object EnergyShopOpened : Triggerable(Triggerable.Fitness.HIGH) {

    /**
     * Four lines are unconditional, so random never gets an empty list. The other three depend on
     * dust above 500, level 1 and dust of exactly 0, and the two dust conditions cannot both hold.
     */
    private fun messages(user: User) = listOfNotNull(
        "We could buy some new hoodies with more energy! #shopping",
        "You currently have ${user.dust} energy points. Shall we get more?",
        "Well, you already have quite a lot of energy... But your purchase will help the developers!"
                given (user.dust > 500),
        "Hey, I haven't seen this place before, have I? Energy shop!",
        "Shall we get more energy? We have more quests to complete!",
        "It's your first level - more energy will help you with the quests!" given (user.level == 1),
        "Look, our energy is at zero! Shall we get some more?" given (user.dust == 0),
    )

    /**
     * The action type is written in full because this object's own name, EnergyShopOpened, would
     * otherwise shadow it.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean = (newEvent is com.torvavo.moko.components.actions.EnergyShopOpened)
            .withChance(0.9)

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(PresentableExpression(
        Say.just(messages(user).random()),
        MokoAnimation.of(FaceAnimation.CheekyTounge)
    ))

}
