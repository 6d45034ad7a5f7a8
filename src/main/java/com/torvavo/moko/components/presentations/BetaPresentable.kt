/*
 * Invites experienced users to join the Play Store beta-testing program when the character
 * appears. Eligibility needs a MokoAppearedAction and a user level above 5, and the result is then
 * passed through withChance(0.1). On success, presentation builds a Say with a random invitation
 * and an OPEN PLAYSTORE button. That button links to the testing opt-in page for this package and
 * logs a click event when pressed.
 */
package com.torvavo.moko.components.presentations

import android.content.Intent
import android.net.Uri
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

object BetaPresentable : Triggerable(Fitness.MEDIUM, 40L, TimeUnit.DAYS) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The level must be 6 or higher, so level 5 does not qualify.
        val qualifier = newEvent == MokoAppearedAction && (user.level > 5)
        return qualifier.withChance(0.1)
    }

    private val messages = listOf(
        "Hey, do you want to join the beta list? You can get early updates much faster! \ud83d\udc69\u200d\ud83d\udcbb",
        "Did you know you can join my beta list? You can test new updates before others!  \ud83d\udc69\u200d\ud83d\udcbb",
        "Hey, do you want to be a tester for my updates? \ud83d\udc69\u200d\ud83d\udcbb"
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        return just {
            // One of the three invitations is picked at random on each presentation.
            val message = messages.random()

            // The URL is built from the running package name, so it points at whichever package is
            // installed.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/apps/testing/${coreContext.context.packageName}")
            )
            // Android requires this flag when an activity is started from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;

            // The lambda records the button press as a beta-join click for analytics.
            val action = SayAction("OPEN PLAYSTORE", intent) { EventsTracker.logEvent(coreContext.context, AnalyticsEventType.JOIN_BETA_FROM_SAY_CLICKED) }
            val say = Say(message = message, action = action)

            PresentableExpression(say)
        }
    }
}
