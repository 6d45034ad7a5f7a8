/*
 * Sends an analytics event to Firebase, named by the event type's toString in lower case, with an
 * empty Bundle unless one is passed. Nothing is logged when isRunningOnTestLab reports true.
 */
package com.torvavo.moko.components.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.extension.isRunningOnTestLab

object EventsTracker {
    fun logEvent(context: Context, event: AnalyticsEventType, bundle: Bundle = Bundle.EMPTY) {
        if (isRunningOnTestLab(context))
            return

        FirebaseAnalytics.getInstance(context).logEvent(event.toString().lowercase(), bundle)
    }
}
