/*
 * Builds chat notifications on the CHAT_NOTIFICATIONS channel and creates that channel.
 * SetupNotificationChannel must run before a built notification is posted, because Android 8 and
 * later drop notifications whose channel doesn't exist. Calling the object like a function returns
 * a finished Notification. By default a tap opens MainActivity with action INTENT_OPEN_CHAT, and
 * the notification closes once tapped.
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
import com.torvavo.moko.android.MainActivity

object ChatNotifications {

    operator fun invoke(
        mContext: Context,
        title: String,
        description: String,
        actions: List<Pair<String, PendingIntent>> = emptyList(),
        onClick: Intent = Intent(mContext, MainActivity::class.java).apply { action = "INTENT_OPEN_CHAT" }
    ): Notification {
        val notificationBuilder = NotificationCompat.Builder(mContext, ChannelId)
            .setContentTitle(title)
            .setShowWhen(true)
            .setColorized(true)
            .setSmallIcon(R.drawable.baseline_chat_bubble_24)
            .setOngoing(false)
            .setContentText(description)
            .setLocalOnly(false)
            .setAutoCancel(true)

        // Actions are added in reverse list order, so the last pair becomes the first button:
        // [("Reply", a), ("Read", b)] shows Read, then Reply.
        actions.reversed().forEach {
            notificationBuilder.addAction(R.drawable.arrow_right_icon, it.first, it.second)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means chat notifications whose Intents match by
        // action and component share one PendingIntent, and the newest call replaces its extras.
        notificationBuilder.setContentIntent(
            PendingIntent.getActivity(
                mContext,
                0,
                onClick,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )

        return notificationBuilder.build()
    }

    const val ChannelId = "CHAT_NOTIFICATIONS"
    const val ChannelTitle = "Moko Chat Messages"
    const val ChannelDescription = "When Moko send a chat message"

    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel =
            NotificationChannel(ChannelId, ChannelTitle, NotificationManager.IMPORTANCE_HIGH)
        channel.description = ChannelDescription
        channel.enableLights(true)
        channel.enableVibration(true)
        // VISIBILITY_PRIVATE hides the title and text on a secure lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        notificationManager.createNotificationChannel(channel)
    }


}
