/*
 * Reacts to a LocationPermissionsDenied event with one of three consoling lines and a
 * LOOKING_BEHIND animation. It uses the Triggerable defaults for its constructor arguments.
 */
package com.torvavo.moko.components.presentations.permissions

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.LocationPermissionsDenied
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object LocationPermissionsDeniedPresentable : Triggerable() {

    private val messages = listOf(
        "You did not enable location services 😓 But it's fine, you can do it later if you want.",
        "No? Well, it's fine... I understand. 😔",
        "Don't want? I guess I understand... You can still enable later if you want... 😔"
    )

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // This compares with ==, so the event must equal the LocationPermissionsDenied value. Any
        // other action is rejected.
        return newEvent == LocationPermissionsDenied
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = just {
        // messages.random() is evaluated inside the block given to just. Because of that, separate
        // presentations can show different lines.
        PresentableExpression(
            Say.just(messages.random()),
            MokoAnimation(BodyAnimation.LOOKING_BEHIND)
        )
    }

}
