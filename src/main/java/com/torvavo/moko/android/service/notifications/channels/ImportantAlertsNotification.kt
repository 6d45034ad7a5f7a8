/*
 * Builds alert notifications on the IMPORTANT_ALERTS_NOTIFICATION channel and creates that
 * channel, which must exist before a built notification is posted. Each built notification opens
 * MainActivity by default, or the passed onClick Intent, and disappears once tapped. Its channel
 * uses the same settings as the default channel and differs only in ID, name and description.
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

object ImportantAlertsNotification {

    operator fun invoke(
        mContext: Context,
        title: String,
        description: String,
        actions: List<Pair<String, PendingIntent>> = emptyList(),
        onClick: Intent = Intent(mContext, MainActivity::class.java)
    ): Notification {
        val notificationBuilder = NotificationCompat.Builder(mContext, ChannelId)
            .setContentTitle(title)
            .setShowWhen(true)
            .setColorized(true)
            .setSmallIcon(R.drawable.bolt_icon)
            .setOngoing(false)
            .setContentText(description)
            .setLocalOnly(false)
            .setAutoCancel(true)

        // The list is reversed, so the final pair is the first button shown.
        actions.reversed().forEach {
            notificationBuilder.addAction(R.drawable.portrait_icon, it.first, it.second)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes alerts with matching Intents share one
        // PendingIntent, and FLAG_IMMUTABLE stops anyone sending it from filling in the Intent.
        // The default Intent carries no action, unlike the chat builder's INTENT_OPEN_CHAT.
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

    private val ChannelId = "IMPORTANT_ALERTS_NOTIFICATION"
    private val ChannelTitle = "Moko Important Alerts"
    private val ChannelDescription =
        "When Moko feels sad, hungry or more of your attention"

    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channel =
            NotificationChannel(
                ChannelId,
                ChannelTitle,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        channel.description = ChannelDescription
        channel.enableLights(false)
        channel.enableVibration(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        channel.importance = NotificationManager.IMPORTANCE_DEFAULT
        notificationManager.createNotificationChannel(channel)
    }


}
