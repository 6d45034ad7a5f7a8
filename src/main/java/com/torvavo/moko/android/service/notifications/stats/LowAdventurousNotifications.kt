/*
 * Builds the notification for a low adventure level. invoke picks a random description and fills
 * in the user's name. It then hands the result, the single title, a quest-view intent and a camera
 * intent to ImportantAlertsNotification. The result is wrapped in a medium-priority
 * NotificationComposite under the stats group.
 */
package com.torvavo.moko.android.service.notifications.stats

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.service.notifications.NotificationComposite
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.user.User

object LowAdventurousNotifications {

    /**
     * This is the token that fill swaps for the user's name; two description lines contain it.
     */
    private var NAME = "%NAME%"

    /**
     * The list holds one title, so titles.random() always returns it.
     */
    val titles = listOf(
        "Adventure level is low"
    )

    val description = listOf(
        "Let's go explore the world!",
        "We haven't had fun for a while...",
        "Let's go to a park?",
        "Let's do something together!",
        "I want to explore the world...",
        "Let's go out for a coffee?",
        "How about we go to a beach!",
        "We haven't been out for a while...",
        "%NAME%, let's go out more!",
        "%NAME%, let's go for a walk?",
        "Discover outside with Moko more often to increase adventure level"
    )

    /**
     * Matching ignores case, so "%name%" is replaced too. With user.name "Alex", "%NAME%, let's go
     * for a walk?" becomes "Alex, let's go for a walk?". Lines without the token come back
     * unchanged.
     */
    fun String.fill(user: User): String {
        return this
            .replace(NAME, user.name, true)
    }

    operator fun invoke(context: Context, user: User): NotificationComposite {
        val scrollTo =
            Intent(context, MainActivity::class.java).apply {
                action = "INTENT_ACTION_SCROLL_TO_QUEST"
            }

        val openCamera =
            Intent(context, CameraQuestActivity::class.java)

        // The two intents target different activities, so their PendingIntents stay distinct even
        // though both use request code 0.
        val actions = listOf<Pair<String, PendingIntent>>(
            "View Quests" to PendingIntent.getActivity(context, 0, scrollTo, PendingIntent.FLAG_UPDATE_CURRENT),
            "Open Camera" to PendingIntent.getActivity(context, 0, openCamera, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // The line is picked once so the notification text and the PresentableExpression carry the
        // same line.
        val desc = description.random().fill(user)
        return NotificationComposite(
            NotificationPriorityLevel.MEDIUM,
            StatsNotificationGroup.groupTag,
            StatsNotificationGroup.groupId,
            ImportantAlertsNotification(context, title = titles.random(), description = desc, actions = actions, onClick = scrollTo),
            PresentableExpression.just(desc)
        )
    }
}
