/*
 * Asks the user to enable location services, at random, when Moko appears. isEligibleQualifier
 * needs four things: the appearance event, more than 10 exp, Google Play Services reporting
 * SUCCESS, and location not granted. It then applies a 0.2 chance. presentation shows a random
 * nudge with a button whose effect starts MainActivity with a custom action. The constructor
 * passes VERY_HIGH fitness and a 7 DAYS span to Triggerable.
 */
package com.torvavo.moko.components.presentations.permissions

import android.content.Intent

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object LocationPermissionPresentable : Triggerable(
    Fitness.VERY_HIGH,
    7,
    TimeUnit.DAYS
) {

    /**
     * One of these lines is drawn at random on each presentation.
     */
    private val messages = listOf(
        "I can find out weather around your area if you enable location services! 🤧",
        "I can become even smarter if you enable location services 👵",
        "I can see weather and other activities nearby if you enable location services! 👩‍💼 ",
        "Hey, it seems location services are disabled. I am unable to see if it's raining outside! 🙄"
    )

    /**
     * The && operands are evaluated left to right and stop at the first false. The Play Services
     * and permission queries therefore run only after the event and exp checks pass. A user with
     * exp exactly 10 fails, because the test is strictly greater. withChance is applied to the
     * combined boolean.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // shows up to 20% of times when moko appears and user has location permissions disabled
        return (newEvent == MokoAppearedAction && user.exp > 10 &&
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(core.context) == ConnectionResult.SUCCESS && !LocationServices.isGranted(
                    core.context
                ))
            .withChance(0.2)
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = just {
        // The effect captures coreContext and runs only when the button is pressed.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
        // SINGLE_TOP sends the intent to an existing MainActivity instance when that activity is
        // already on top, instead of stacking a new one.
        PresentableExpression(
            Say(
                message = messages.random(),
                action =
                SayAction("Enable Location Services", effect = {
                    val intent = Intent(
                        coreContext.context,
                        MainActivity::class.java
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.action = "INTENT_ACTION_REQUEST_LOCATION_SERVICES"
                    coreContext.context.startActivity(intent)
                })
            ),
            MokoAnimation(BodyAnimation.SEARCHING_POCKETS)
        )
    }

}
