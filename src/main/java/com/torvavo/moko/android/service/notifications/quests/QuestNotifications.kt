/*
 * Builds the composite notification for a quest that is close to expiry. invoke prepares two
 * intents: one opens MainActivity with a scroll action and the quest id, and the other opens the
 * camera screen with the quest as JSON. It passes both, with a random title and the quest title,
 * to ImportantAlertsNotification, then wraps the result in a high-priority NotificationComposite.
 */
package com.torvavo.moko.android.service.notifications.quests

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.service.notifications.NotificationComposite
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.toJSON

object QuestNotifications {

    /**
     * Every quest notification uses this same tag and id.
     */
    private const val GroupTag = "QUEST_EXPIRY_NOTIFICATION"
    private const val GroupId = 1002

    /**
     * Each invoke call picks one of these at random, so repeated alerts vary in wording.
     */
    private val titles = listOf(
        "Quest expires in 2 hours",
        "Last chance to finish a quest",
        "Quest expires soon",
        "Only 2 hours left",
        "Did you forget about me?",
        "Time Left: 2 hours"
    )

    operator fun invoke(context: Context, quest: ResolvedUserQuest): NotificationComposite {
        val scrollTo =
            Intent(context, MainActivity::class.java).apply {
                action = "INTENT_ACTION_SCROLL_TO_QUEST"
                putExtra("id", quest.quest.id)
            }

        val openCamera =
            Intent(context, CameraQuestActivity::class.java).apply {
                putExtra("quest", quest.toJSON())
            }
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // button carries the JSON of the quest from the latest call.
        val actions = listOf<Pair<String, PendingIntent>>(
            "Open Camera" to PendingIntent.getActivity(context, 0, openCamera, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        return NotificationComposite(
            NotificationPriorityLevel.HIGH,
            GroupTag,
            GroupId,
            ImportantAlertsNotification(
                context,
                title = titles.random(),
                description = quest.quest.title,
                actions = actions,
                onClick = scrollTo
            ),
            PresentableExpression.just(quest.quest.title)
        )
    }
}
