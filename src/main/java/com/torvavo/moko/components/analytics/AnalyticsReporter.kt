/*
 * Forwards selected user events to Firebase Analytics. Only a LevelMutationEvent is reported, as
 * "level_up" with its level as the parameter; every other event is ignored.
 */
package com.torvavo.moko.components.analytics

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.extension.bundleOf
import com.torvavo.moko.user.events.Event
import com.torvavo.moko.user.leveling.LevelMutationEvent

object AnalyticsReporter {
    fun report(context: Context, event: Event) {
        if (event is LevelMutationEvent) {
            FirebaseAnalytics.getInstance(context).logEvent("level_up", bundleOf("level" to event.level))
        }
    }
}
