/*
 * Registers a notification channel for seasonal or time-limited alerts and builds notifications
 * that post to it. SetupNotificationChannel creates the channel, and invoke builds a Notification
 * with the same channel id. On Android versions that use channels, the channel must exist before a
 * notification built here is posted.
 */
package com.torvavo.moko.android.service.notifications.channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.torvavo.moko.R

object SpecialAlertsNotification {

    /**
     * Links notifications built by invoke to the channel that SetupNotificationChannel registers.
     */
    private val ChannelId = "SPECIAL_ALERTS_NOTIFICATION"
    private val ChannelTitle = "Moko Special Alerts"
    private val ChannelDescription = "Notifications about seasonal or time-limited quests or activities"

    fun SetupNotificationChannel(mContext: Context) {
        // The minimum importance passed to the constructor is overwritten inside apply, so the
        // channel is registered with default importance.
        val channel = NotificationChannel(ChannelId, ChannelTitle, NotificationManager.IMPORTANCE_MIN).apply {
            description = ChannelDescription
            enableLights(true)
            enableVibration(false)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            importance = NotificationManager.IMPORTANCE_DEFAULT
        }
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Every action gets the same portrait icon; with actions [A, B], B is added before A. When
     * onClick is given, it is wrapped in an activity PendingIntent with request code 0 and
     * FLAG_UPDATE_CURRENT. An equal intent posted earlier therefore reuses that PendingIntent with
     * its extras replaced.
     */
    operator fun invoke(mContext: Context,
                        title: String,
                        description: String,
                        actions: List<Pair<String, PendingIntent>> = emptyList(),
                        onClick: Intent? = null
    ): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(mContext, ChannelId)
            .apply {
                setContentTitle(title)
                setShowWhen(true)
                setColorized(true)
                setSmallIcon(R.drawable.bolt_icon)
                // The notification is not ongoing and is auto-cancelled, so the user can swipe it
                // away and a tap dismisses it.
                setOngoing(false)
                setContentText(description)
                setAutoCancel(true)
                setLocalOnly(false)
                // Actions are added starting from the last one
                if (actions.isNotEmpty())
                    actions.asReversed().forEach { (name, pi) ->
                        addAction(
                            R.drawable.portrait_icon,
                            name,
                            pi
                        )
                    }
                onClick?.let { setContentIntent(PendingIntent.getActivity(mContext, 0, it, PendingIntent.FLAG_UPDATE_CURRENT)) }
            }

        return builder.build()
    }
}
