/*
 * Builds a random low-happiness stats notification, taking the same path as the low-fun builder
 * with its own titles and lines. invoke picks a title and a description, fills the description's
 * tokens from the user and the clock, and wraps it as a MEDIUM-priority NotificationComposite in
 * the stats group. Tapping opens MainActivity with the scroll-to-quest action, and the second
 * action opens CameraQuestActivity.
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

object LowHappinessNotifications {
    /**
     * These values are copied into the description templates at initialization, so "Hey $NAME, …"
     * is stored as "Hey %NAME%, …" and only becomes the user's name inside fill.
     */
    private var NAME = "%NAME%"
    private var TIME_OF_DAY = "%TIME_OF_DAY%"
    private var DAY_OF_WEEK = "%DAY_OF_WEEK%"
    private var RANDOM_FRUIT = "%RANDOM_FRUIT%"
    private var RANDOM_DISH = "%RANDOM_DISH%"

    fun String.fill(user: User): String {
        // The case-insensitive flag applies only to NAME, so "%name%" also matches, while
        // "%day_of_week%" would remain as written.
        return replace(NAME, user.name, true)
            .replace(TIME_OF_DAY, Time.ofTheDay().name.lowercase())
            .replace(DAY_OF_WEEK, Clock.nowLocal().dayOfWeek().getAsText(Locale.getDefault()))
            .replace(RANDOM_FRUIT, Food.fruits.random())
            .replace(RANDOM_DISH, Food.food.random())
    }

    val titles = listOf(
        "Moko happiness level is low",
        "Moko is unhappy",
        "Moko is sad",
        "Moko is not happy"
    )

    /**
     * Description lines may contain no token, one token or a repeated token, and fill replaces
     * every occurrence of each token.
     */
    val description = listOf(
        "Let's watch some memes!",
        "%NAME%, show me something interesting!",
        "Let's spend more time together!",
        "The more I see you, the happier I am!",
        "Let's play more often!",
        "Simple things, like food, going out, or just seeing you - makes me happy!",
        "What are you up to lately?",
        "Hey $NAME, do you still care about me?",
        "Do you know what is my favorite food?",
        "Let's try on new clothes?",
        "$NAME, maybe we should try on some new outfits for me?",
        "You know, $NAME - sometimes just seeing you remember about me makes me happier!",
        "Spend more time with Moko to increase her happiness"
    )

    operator fun invoke(context: Context, user: User): NotificationComposite {
        val openWithCameraIntent = Intent(context, CameraQuestActivity::class.java)
        val openIntent = Intent(context, MainActivity::class.java).apply {
            action = "INTENT_ACTION_SCROLL_TO_QUEST"
        }
        // Request code 0 is shared, but the intents point to different components, so both
        // PendingIntents stay distinct.
        val pendingMain = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val pendingCamera = PendingIntent.getActivity(context, 0, openWithCameraIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val actions = listOf(
            "View Quests" to pendingMain,
            "Open Camera" to pendingCamera
        )
        // The text is drawn and filled once so that the notification and the expression always
        // agree.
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
