/*
 * Builds quest notifications on the QUEST_NOTIFICATION channel, labelled with the sub-text Quest,
 * and creates that channel, which must exist before a built notification is posted. A built
 * notification closes when tapped. It gets a tap action only when onClick is given.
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

object QuestNotification {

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
            .setSubText("Quest")
            .setAutoCancel(true)
            .setLocalOnly(false)

        // The list is walked in reverse, so the last action pair becomes the first button.
        actions.reversed().forEach {
            notificationBuilder.addAction(R.drawable.portrait_icon, it.first, it.second)
        }

        // The PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so quest notifications
        // with matching Intents share one PendingIntent and the latest extras win.
        if(onClick != null) {
            notificationBuilder.setContentIntent(
                PendingIntent.getActivity(
                    mContext,
                    0,
                    onClick,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
        return notificationBuilder.build()
    }

    private val ChannelId = "QUEST_NOTIFICATION"
    private val ChannelTitle = "Quest Related Alerts"
    private val ChannelDescription =
        "You will receive this notification when a new quest arrives or is about to expire"


    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel has default importance with lights and vibration on. VISIBILITY_PRIVATE
        // hides the title and text on a secure lock screen and shows only that a notification
        // arrived.
        val channel =
            NotificationChannel(ChannelId, ChannelTitle, NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = ChannelDescription
        channel.enableLights(true)
        channel.enableVibration(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.importance = NotificationManager.IMPORTANCE_DEFAULT
        notificationManager.createNotificationChannel(channel)
    }


}
