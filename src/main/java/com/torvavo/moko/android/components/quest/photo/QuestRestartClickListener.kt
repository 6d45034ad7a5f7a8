/*
 * Click listener that restarts a quest: it logs a QUEST_RESTART analytics event with the card's
 * context, then passes the clicked view to the activity's onCaptureClick.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.View

import androidx.cardview.widget.CardView

import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker

internal class QuestRestartClickListener(
    private val cardView: CardView,
    private val activity: CameraQuestActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        EventsTracker.logEvent(cardView.context, AnalyticsEventType.QUEST_RESTART)
        activity.onCaptureClick(view)
    }
}
