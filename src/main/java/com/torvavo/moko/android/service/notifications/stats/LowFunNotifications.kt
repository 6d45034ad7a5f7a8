/*
 * Builds a random low-fun stats notification with "View Quests" and "Open Camera" actions. invoke
 * draws one title and one description, then runs the description through fill to replace
 * placeholder tokens with the user's name, the time of day, the weekday or a food word. The same
 * filled text goes into both the ImportantAlertsNotification and the PresentableExpression.
 */
package com.torvavo.moko.android.service.notifications.stats

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.service.notifications.NotificationComposite
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.components.say.Food
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.user.User

import java.util.Locale

object LowFunNotifications {
    /**
     * Some list entries hold these tokens literally and some through $ templates, which read these
     * fields while the object initializes. These fields must therefore stay declared above
     * description, or a template would insert "null".
     */
    private var NAME = "%NAME%"
    private var TIME_OF_DAY = "%TIME_OF_DAY%"
    private var DAY_OF_WEEK = "%DAY_OF_WEEK%"
    private var RANDOM_FRUIT = "%RANDOM_FRUIT%"
    private var RANDOM_DISH = "%RANDOM_DISH%"

    fun String.fill(user: User): String {
        // NAME is matched ignoring case and the other tokens exactly. Every clock lookup and
        // random() call runs even when the text lacks its token, so "Let's play some games!" still
        // draws a fruit and a dish.
        return replace(NAME, user.name, true)
            .replace(TIME_OF_DAY, Time.ofTheDay().name.lowercase())
            .replace(DAY_OF_WEEK, Clock.nowLocal().dayOfWeek().getAsText(Locale.getDefault()))
            .replace(RANDOM_FRUIT, Food.fruits.random())
            .replace(RANDOM_DISH, Food.food.random())
    }

    val titles = listOf(
        "Moko fun level is low",
        "Moko is bored",
        "Moko is very bored",
        "Moko hasn't had fun in a while"
    )

    val description = listOf(
        "Let's watch some memes!",
        "%NAME%, show me something interesting!",
        "Let's watch netflix?",
        "Let's play some games!",
        "Can I haz sum memes?",
        "What's the most fun thing around you?",
        "Are you watching any movies lately?",
        "Have you seen Stranger Things season 3?",
        "Let's watch Avengers!",
        "Maybe we can watch a Spider-man movie?",
        "Have you watched any interesting Anime lately?",
        "$NAME, we need to do more fun things together...",
        "It's $DAY_OF_WEEK and I just sit here with nothing to do..."
    )

    operator fun invoke(context: Context, user: User): NotificationComposite {
        val openWithCameraIntent = Intent(context, CameraQuestActivity::class.java)
        val openIntent = Intent(context, MainActivity::class.java).apply {
            // The MainActivity intent carries this action string both as the tap target and inside
            // the "View Quests" action.
            action = "INTENT_ACTION_SCROLL_TO_QUEST"
        }
        // Both PendingIntents use request code 0, but they target different activities, so they
        // stay separate and do not overwrite each other.
        val pendingMain = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingCamera = PendingIntent.getActivity(context, 0, openWithCameraIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val actions = listOf(
            "View Quests" to pendingMain,
            "Open Camera" to pendingCamera
        )
        // Filled once, so the notification body and the PresentableExpression show identical text,
        // while the title is drawn separately.
        val desc = description.random().fill(user)
        return NotificationComposite(
            NotificationPriorityLevel.MEDIUM,
            StatsNotificationGroup.groupTag,
            StatsNotificationGroup.groupId,
            ImportantAlertsNotification(context, titles.random(), desc, actions, openIntent),
            PresentableExpression.just(desc)
        )
    }
}
