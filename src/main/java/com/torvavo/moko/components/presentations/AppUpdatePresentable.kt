/*
 * Shows a speech-bubble prompt to update the app when the character appears and Firebase Remote
 * Config advertises a newer release. The trigger framework calls isEligibleQualifier for incoming
 * actions. When it returns true, presentation builds a Say with a randomly chosen message and an
 * UPDATE NOW button. That button opens the app's store page and logs an analytics click event.
 */
package com.torvavo.moko.components.presentations

import android.content.Intent
import android.net.Uri
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.ConfigConstant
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

object AppUpdatePresentable : Triggerable(Fitness.HIGH, 1L, TimeUnit.DAYS) {

    /**
     * Reads the prdVersion value from Remote Config and returns true only when it exceeds 124;
     * e.g. 125 gives true, while 124 or lower gives false.
     */
    private fun isUpdatePending(): Boolean {
        val newVersion = FirebaseRemoteConfig.getInstance().getLong(ConfigConstant.prdVersion)
        return newVersion > 124
    }

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The action check runs first, so Remote Config is read only when the incoming action is
        // MokoAppearedAction.
        return (newEvent == MokoAppearedAction) && isUpdatePending()
    }

    private val messages = listOf(
        "Hey, there is a new update available. Download now on Google Play store \ud83d\udc69\u200d\ud83d\udcbb",
        "There is a new update available! Let's download now? \ud83d\udc69\u200d\ud83d\udcbb",
        "There is a new update available! Let's see what bugs have been finally fixed! \ud83d\udc69\u200d\ud83d\udcbb"
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        return just {
            // A new message is picked each time presentation runs, so repeated prompts can vary.
            val message = messages.random()

            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${coreContext.context.packageName}")
            )
            // Android requires this flag when an activity is started from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;

            // The lambda runs when the button is clicked and records the update click for
            // analytics.
            val action = SayAction("UPDATE NOW", intent) { EventsTracker.logEvent(coreContext.context, AnalyticsEventType.UPDATE_FROM_SAY_CLICKED) }
            val say = Say(message = message, action = action)

            PresentableExpression(say)
        }
    }
}
