/*
 * Stands the character back up when the app returns to the foreground while it is sitting. It
 * pairs with OnAppMinimizedSitDown, which sets core.isSitting to true. This object reads that flag
 * to qualify and clears it when presenting. No text is shown, only side effects on an empty
 * expression.
 */
package com.torvavo.moko.components.presentations

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppGoesForeground
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import com.unity3d.player.UnityPlayer

object OnAppMaximized : Triggerable(Triggerable.Fitness.VERY_HIGH, isLatched = false) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) =
        newEvent == AppGoesForeground
            && core.isSitting

    /**
     * The side effects run in a set order: play the stand-up animation, tell the Unity object it
     * is not sitting, then clear the shared flag. Once the flag is false, a later foreground event
     * no longer qualifies until the character sits again.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = just {
        PresentableExpression.empty.with {
            BodyAnimation.STANDING_UP.play()
            UnityPlayer.UnitySendMessage("GirlObj", "SetSitting", "false")
            coreContext.isSitting = false
        }
    }
}
