/*
 * Builds the status notification: its title reports a mood taken from the current user's
 * character, its text explains how to summon the character, and its buttons send broadcasts.
 * notification loads the user and picks the mood with getMokoState. It then chooses the tap
 * action, and the Show or Hide label from the App's player view visibility at that moment, so both
 * go stale until the notification is built again. SetupNotificationChannel must run before
 * posting, and notification returns null when no user can be loaded.
 */
package com.torvavo.moko.android.service.notifications.channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.torvavo.moko.R
import com.torvavo.moko.Time
import com.torvavo.moko.android.App
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.extension.Log
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getBlockingUser

object ServiceNotification {

    // Picks the first matching mood; falls back to whether the overlay is currently shown
    private fun getMokoState(context: Context, character: Character): String {
        return when {
            // Low thresholds are checked before high ones, so one low stat decides the title even
            // if another stat is high. Hungriness 0.2 with affection 0.9 gives "hungry", and
            // hungriness 0.9 with affection 0.1 gives "very full" rather than "lonely".
            character.hungriness < 0.3f -> "hungry"
            character.entertainment < 0.3f -> "bored"
            character.happiness < 0.25f -> "unhappy"
            character.adventurous < 0.25f -> "feeling lazy"
            character.hungriness > 0.85f -> "very full"
            character.affection > 0.85f -> "feeling lovely"
            character.adventurous > 0.75f -> "feeling energized"
            character.entertainment > 0.75f -> "feeling fun"
            character.affection < 0.25f -> "lonely"
            // Reached only when no stat crosses any of the thresholds above.
            Time.isNight() -> "sleeping"
            else -> {
                Log.d("Notification", "((context.applicationContext as App).unityPlayer?.visibility == View.VISIBLE) is ${(context.applicationContext as App).unityPlayer?.visibility == View.VISIBLE}")
                // A null player view makes the comparison false, so the fallback is "in her room".
                if ((context.applicationContext as App).unityPlayer?.visibility == View.VISIBLE){
                    "visible"
                }
                else {
                    "in her room"
                 }


            }
        }
    }

    private const val ChannelId = "SERVICE_NOTIFICATION_CHANNEL"
    private const val ChannelTitle = "Moko"
    private const val ChannelDescription =
        "Notifications related to Moko main system"


    fun SetupNotificationChannel(mContext: Context) {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (notificationManager != null) {
            val serviceChannel =
                NotificationChannel(
                    ChannelId,
                    ChannelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT
                )

            serviceChannel.description = ChannelDescription

            serviceChannel.enableLights(false)
            serviceChannel.enableVibration(false)
            serviceChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // This setter replaces the IMPORTANCE_DEFAULT given to the constructor, so the channel
            // is created at IMPORTANCE_MIN, which shows only in the shade and makes no sound.
            serviceChannel.importance = NotificationManager.IMPORTANCE_MIN
            notificationManager.createNotificationChannel(serviceChannel)
        }
    }

    fun notification(mContext: Context): Notification? {
        // These Intents carry only an action and no target class, so handling them rests on a
        // receiver registered for that action.
        val stopServiceIntent = Intent("ACTION_STOP_SERVICE")
        val pauseHourIntent = Intent("ACTION_PAUSE_HOUR")
        val toggleMokoIntent = Intent("ACTION_TOGGLE_VISIBILITY")
        val openCamera = Intent(mContext, CameraQuestActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        var user: User? = null
        try {
            // Any exception from loading the user leaves user null, and the method then returns
            // null instead of a notification.
            user = getBlockingUser()
        } catch (e: Exception) {}

        return user?.let {

            // With summonByShake on, tapping opens MainActivity. Otherwise a tap sends the same
            // toggle broadcast as the Show/Hide button, which matches summonText.
            val contentIntent = if (it.preferences.summonByShake) {
                PendingIntent.getActivity(
                    mContext,
                    0,
                    Intent(mContext, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                // Request code 0 and the same Intent yield the same PendingIntent here and in both
                // Show/Hide branches, so all three send one identical broadcast.
                PendingIntent.getBroadcast(mContext, 0, toggleMokoIntent, 0)
            }

            val summonText = if (it.preferences.summonByShake) {
                "Shake your phone to show or hide Moko"
            } else {
                "Click here to show or hide Moko AI"
            }

            val mokoState = getMokoState(mContext, it.character)

            val notificationBuilder = NotificationCompat.Builder(mContext, ChannelId)
                .setContentTitle("Moko AI is $mokoState")
                .setShowWhen(false)
                .setColorized(true)
                .setSmallIcon(R.drawable.bolt_icon)
                .setColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                .setContentIntent(contentIntent)
                .setContentText(summonText)
                .setLocalOnly(false)

            // The label reflects visibility when the notification is built: visible gives Hide,
            // and anything else, a null player included, gives Show. Both labels send the same
            // toggle.
            if ((mContext.applicationContext as App).unityPlayer?.visibility == View.VISIBLE){
                notificationBuilder.addAction(
                    R.drawable.ic_visibility_black_24dp, "Hide", PendingIntent.getBroadcast(
                        mContext,
                        0,
                        toggleMokoIntent,
                        0
                    )
                )
            }
            else{
                notificationBuilder.addAction(
                    R.drawable.ic_visibility_black_24dp, "Show", PendingIntent.getBroadcast(
                        mContext,
                        0,
                        toggleMokoIntent,
                        0
                    )
                )
            }

            // Buttons appear in the order Show/Hide, Hide for 1h, Exit.
            notificationBuilder
                .addAction(
                    R.drawable.arrow_back_icon,
                    "Hide for 1h",
                    PendingIntent.getBroadcast(
                        mContext,
                        0,
                        pauseHourIntent,
                        0
                    )
                )
                .addAction(
                    R.drawable.arrow_right_icon,
                    "Exit",
                    PendingIntent.getBroadcast(
                        mContext,
                        0,
                        stopServiceIntent,
                        0
                    )
                )
                .build()
        }
    }
}
