/*
 * Offers a Facebook page to the user after the character appears. isEligibleQualifier passes a
 * MokoAppearedAction check to withChance with 0.05. presentation then builds one expression that
 * pairs a random speech line and an "OPEN FACEBOOK" button with a happy body and face animation.
 * The button opens the page and logs an analytics event. The fitness and 30-day arguments are
 * handled by Triggerable.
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
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

object FacebookFollowPresentable : Triggerable(Triggerable.Fitness.MEDIUM, 30, TimeUnit.DAYS) {

    /**
     * One line is picked with random() on each presentation. The list must stay non-empty, because
     * random() throws NoSuchElementException on an empty list.
     */
    private val messages = listOf(
        "Did you know I have a Facebook page? I post my newest updates there! 👩‍💻",
        "Hey, I want to be famous! A facebook star! I even created a page 👩‍💻",
        "I've created my personal Facebook page! Wanna follow me? 👩‍💻",
        "I'm cool now - I have a facebook page! Check it out! 👩‍💻"
    )

    /**
     * Only an action equal to MokoAppearedAction qualifies. The store, core and user arguments
     * play no part here.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = withChance(
        newEvent == MokoAppearedAction,
        0.05
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = just {
        PresentableExpression(
            Say(
                text = messages.random(),
                action = SayAction("OPEN FACEBOOK", Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/")).apply {
                    // Android needs this flag when an activity is started from a non-Activity
                    // context. Without it, that start throws.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }) {
                    // This trailing lambda logs the click against the core's Android context. The
                    // intent above carries the navigation itself.
                    EventsTracker.logEvent(
                        coreContext.context,
                        AnalyticsEventType.JOIN_FACEBOOK_FROM_SAY_CLICKED
                    )
                }
            ),
            MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappySurprise)
        )
    }

}
