/*
 * Reacts to the location-permission-granted action by having the character say one thank-you line,
 * picked at random, while playing the happy body animation. isEligibleQualifier accepts only the
 * LocationPermissionsGranted action. presentation wraps the chosen line and animation in a
 * PresentableExpression, passed through the inherited just helper.
 */
package com.torvavo.moko.components.presentations.permissions

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.LocationPermissionsGranted
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

object LocationPermissionsGrantedPresentable : Triggerable() {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // Uses == against LocationPermissionsGranted rather than a type test, so a match depends
        // on that value's equals.
        return newEvent == LocationPermissionsGranted
    }

    /**
     * Six fixed lines, so messages.random() in presentation always has an entry to return.
     */
    private val messages = listOf(
        "Cool, cool, cool! Thank you \ud83e\udd27",
        "I was blind, but now I see! \ud83d\udc75",
        "Ooo, yes - I was blind, but now I see! \ud83d\udc69\u200d\ud83d\udcbc ",
        "Thanks, buddy! (friendzoned?) \ud83d\ude44" ,
        "Nice! I will check out if there are any nice places around for quests!",
        "Done! You can always change the permissions in the app settings!"
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        return just {
            PresentableExpression(
                Say.just(messages.random()),
                MokoAnimation(BodyAnimation.HAPPY)
            )
        }
    }
}
