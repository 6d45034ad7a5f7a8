/*
 * Asks the user for feedback after the character appears, but only once the user is past level 1.
 * It follows the same shape as the Facebook prompt: withChance with 0.05 gates eligibility. The
 * presentation is a speech bubble with a random line and a "LEAVE FEEDBACK" button that opens a
 * survey URL and logs an analytics event. Unlike that prompt, no animation is attached. The
 * fitness and 60-day arguments go to Triggerable.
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

import java.util.concurrent.TimeUnit

object FeedbackPresentable : Triggerable(Triggerable.Fitness.MEDIUM, 60, TimeUnit.DAYS) {

    private val messages = listOf(
        "Hey, can you give Moko AI developers some feedback? They are annoying me... 👩‍💻",
        "Uh, software developers are asking for feedback... Shall we? 👩‍💻",
        "Hey, my slaves (developers) are asking for feedback. Anything to improve? 👩‍💻",
        "Hey, buddy! (no friendzone) Can you leave some feedback for developers? 👩‍💻"
    )

    /**
     * Both checks must hold before the chance is applied. A user at level 0 or 1 is never offered
     * this prompt.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = withChance(
        newEvent == MokoAppearedAction && user.level > 1,
        0.05
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = just {
        PresentableExpression(Say(
            text = messages.random(),
            action = SayAction("LEAVE FEEDBACK", Intent(Intent.ACTION_VIEW, Uri.parse("https://survey.example/feedback")).apply {
                // This flag lets the view intent start from a non-Activity context without
                // throwing.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }) {
                EventsTracker.logEvent(coreContext.context, AnalyticsEventType.FEEDBACK_FROM_SAY_CLICKED)
            }
        ))
    }

}
