/*
 * Handles Firebase Cloud Messaging pushes by turning each data payload into an Android
 * Notification chosen by its "channel" key. The notification is wrapped in a NotificationComposite
 * with a priority, group tag and optional presentable expression, then passed to
 * NotificationDispatcher together with the user's notification frequency preference. When Firebase
 * issues a new registration token, it is written into the signed-in user's document in the
 * Firestore "cloud_token" collection, in a field named by the current instance ID.
 */
package com.torvavo.moko.android.service.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.torvavo.moko.Store
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.service.notifications.channels.ChatNotifications
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.android.service.notifications.channels.QuestNotification
import com.torvavo.moko.android.service.notifications.channels.SpecialAlertsNotification
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.getUser

class CloudMessageReceiver: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages where data is null are dropped. With no signed-in user or no stored preference,
        // the frequency is treated as unlimited.
        remoteMessage.data?.let { body ->
            val notificationsFrequency = Store.currentUser?.preferences?.notificationsFrequency
                ?: NotificationsFrequency.UNLIMITED_NOTIFICATIONS
            Log.d("Notification", body.toString())

            // Every payload key is optional. A missing title, body or channel falls back to the
            // defaults below.
            val title = body["title"] ?: "Moko says"
            val message = body["body"] ?: ""
            // A missing channel means an important alert, and any unrecognised name goes to the
            // generic else branch of notificationByChannel.
            val channelName = body["channel"] ?: "IMPORTANT_ALERTS_NOTIFICATION"

            val notificationInstance = notificationByChannel(
                title,
                message,
                channelName,
                body)

            // An empty body produces no presentable expression, so the composite carries only the
            // notification.
            val presentableExpression = if (message.isNotEmpty()) PresentableExpression.just(message) else null
            // The raw "priority" string, possibly null, is passed to
            // NotificationPriorityLevel.toEnum. The group tag defaults to "FCM_NOTIFICATION", and
            // the numeric group id is 1000 for every push.
            val composite = NotificationComposite(
                NotificationPriorityLevel.toEnum(remoteMessage.data?.get("priority")),
                remoteMessage.data?.get("groupId") ?: "FCM_NOTIFICATION", 1000,
                notificationInstance, presentableExpression)

            NotificationDispatcher.notify(baseContext, composite, notificationsFrequency)
        }
    }

    /**
     * Three channel names map directly to plain notification classes. "QUEST_NOTIFICATION" adds
     * two action buttons, and any other name builds an important alert whose tap action and
     * optional link button come from the payload.
     */
    private fun notificationByChannel(
        title: String,
        body: String,
        channelName: String,
        rawData: Map<String, String>
    ): Notification {
        return when (channelName) {
            "SPECIAL_ALERTS_NOTIFICATION" -> SpecialAlertsNotification(baseContext, title, body)
            "CHAT_NOTIFICATIONS" -> ChatNotifications(baseContext, title, body)
            "IMPORTANT_ALERTS_NOTIFICATION" -> ImportantAlertsNotification(baseContext, title, body)
            "QUEST_NOTIFICATION" -> {
                val mainActivityIntent = Intent(applicationContext, MainActivity::class.java).apply {
                    action = "INTENT_ACTION_SCROLL_TO_QUEST"
                }
                val questActivityIntent = Intent(applicationContext, CameraQuestActivity::class.java).apply {
                        action = "INTENT_ACTION_OPEN_QUEST"
                }
                // The quest id extra is attached only when the payload has one. Otherwise
                // CameraQuestActivity starts with no id.
                rawData["questId"]?.let { questActivityIntent.putExtra("questId", it) }

                // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. Android keeps
                // them distinct because their target activities and actions differ.
                val actions = listOf(
                        "View Quests" to PendingIntent.getActivity(applicationContext, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                        "Open Camera" to PendingIntent.getActivity(applicationContext, 0, questActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                QuestNotification(baseContext, title, body, actions, mainActivityIntent)
            }
            else -> {
                val intent = Intent(applicationContext, MainActivity::class.java).apply {
                    // The payload's "intent" value becomes the action MainActivity receives. If it
                    // is absent, the action is an empty string.
                    action = rawData["intent"] ?: ""
                }
                // The link button appears only when both actionLabel and actionUrl are present.
                // Tapping it opens the URL with whatever app handles ACTION_VIEW.
                val actionIntent: Pair<String, PendingIntent>? =
                    if (rawData["actionLabel"] != null && rawData["actionUrl"] != null) {
                        val actionIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(rawData["actionUrl"])).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        rawData["actionLabel"]!! to
                                PendingIntent.getActivity(
                                    this,
                                    1004,
                                    actionIntent,
                                    0
                                )
                    } else null

                // listOfNotNull turns a missing link button into an empty action list.
                ImportantAlertsNotification(baseContext, title, body, listOfNotNull(actionIntent), intent)
            }
        }
    }

    override fun onNewToken(mToken: String) {
        super.onNewToken(mToken)
        // The token is written only once getUser supplies a user. Keying the field by instance ID
        // lets each installation keep its own token entry in that user's document.
        getUser { user ->
            FirebaseFirestore.getInstance().collection("cloud_token").document(user.uid).update(FirebaseInstanceId.getInstance().id, mToken ?: FieldValue.delete())
        }
    }

}
