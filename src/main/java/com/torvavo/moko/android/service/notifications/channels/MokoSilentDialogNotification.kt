/*
 * Defines a low-importance, silent notification channel for Moko's dialog messages and builds
 * notifications posted to it. SetupNotificationChannel registers the channel with the system and
 * has to run before a notification built here can appear on Android versions that use channels.
 * invoke then produces a dismissable notification with optional action buttons, a shortened
 * preview for long text, and a tap that sends a broadcast.
 */
package com.torvavo.moko.android.service.notifications.channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat

import com.torvavo.moko.R

object MokoSilentDialogNotification {
    // -----------------------------------------------------------------------------------------
    // Moko Silent Notification settings
    // -----------------------------------------------------------------------------------------
    const val ChannelId = "DIALOG_NOTIFICATIONS"
    const val ChannelTitle = "Moko Talks to you"
    const val ChannelDescription = "When wants to talk to you but you are busy"

    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val importance = NotificationManager.IMPORTANCE_LOW
        val mChannel = NotificationChannel(
            ChannelId,
            ChannelTitle,
            importance
        )
        mChannel.description = ChannelDescription
        mChannel.enableLights(false)
        mChannel.enableVibration(false)
        // Private visibility lets a secure lock screen show that a notification exists while
        // hiding its contents.
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        mChannel.importance = NotificationManager.IMPORTANCE_LOW
        notificationManager.createNotificationChannel(mChannel)
    }

    operator fun invoke(
        mContext: Context,
        title: String,
        description: String,
        actions: List<Pair<String, PendingIntent>> = emptyList(),
    ): Notification {

        var builder: NotificationCompat.Builder = NotificationCompat.Builder(mContext, ChannelId)
            .setContentTitle(title)
            .setShowWhen(true)
            .setColorized(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSmallIcon(R.drawable.baseline_chat_bubble_24)
            .setOngoing(false)
            .setContentText(description)
            .setLocalOnly(false)
            .setAutoCancel(true)

        if (actions.isNotEmpty()) {
            // Actions are added in reverse list order, so for [A, B] the buttons read B, A.
            actions.reversed().forEach { action ->
                builder = builder.addAction(R.drawable.arrow_right_icon, action.first, action.second)
            }
        }

        // Long texts are shown expanded, with a shortened preview line
        if (description.length > 50) {
            // For example, a 60-character description previews its first 50 characters plus an
            // ellipsis, while the expanded view shows all 60.
            builder.setStyle(
                NotificationCompat.BigTextStyle().bigText(description)
            )
            builder.setContentText(description.take(50) + "...")
        }

        // Tapping sends an immutable broadcast with the ACTION_CLICK_FROM_NOTIFICATION action and
        // request code 0, so every notification built here shares the same click intent.
        return builder.setContentIntent(
            PendingIntent.getBroadcast(
                mContext,
                0,
                Intent("ACTION_CLICK_FROM_NOTIFICATION"),
                PendingIntent.FLAG_IMMUTABLE
            )
        ).build()
    }
}
