/*
 * Builds general notifications on the DEFAULT_NOTIFICATION channel and creates that channel, which
 * must exist before a built notification is posted. Unlike the chat builder, it sets no
 * auto-cancel, so a tapped notification stays in the shade. It gets a tap action only when onClick
 * is given.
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

object DefaultNotification {

    operator fun invoke(
        mContext: Context,
        title: String,
        description: String,
        actions: List<Pair<String, PendingIntent>> = emptyList(),
        onClick: Intent? = null
    ): Notification {
        val notificationBuilder = NotificationCompat.Builder(mContext, ChannelId)
            .setContentTitle(title)
            .setShowWhen(true)
            .setColorized(true)
            .setSmallIcon(R.drawable.bolt_icon)
            .setOngoing(false)
            .setContentText(description)
            .setLocalOnly(false)

        // Reversing makes the last pair in actions the first button shown.
        actions.reversed().forEach {
            notificationBuilder.addAction(R.drawable.portrait_icon, it.first, it.second)
        }

        // With onClick null, no content intent is set, so tapping the notification opens nothing.
        if(onClick != null) {
            notificationBuilder.setContentIntent(
                PendingIntent.getActivity(
                    mContext,
                    0,
                    onClick,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        }
        return notificationBuilder.build()
    }

    /**
     * These are private, so other code can reach this channel only through this object.
     */
    private val ChannelId = "DEFAULT_NOTIFICATION"
    private val ChannelTitle = "Moko Notifications"
    private val ChannelDescription =
        "Notifications about new quests or important announcements"


    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created at default importance, which plays sound without popping up, with
        // lights and vibration off. VISIBILITY_PUBLIC shows the full text on the lock screen.
        val channel =
            NotificationChannel(ChannelId, ChannelTitle, NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = ChannelDescription
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.importance = NotificationManager.IMPORTANCE_DEFAULT
        notificationManager.createNotificationChannel(channel)
    }


}
