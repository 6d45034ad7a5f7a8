/*
 * Builds the notification for a low affection level. Each description is a template whose tokens
 * fill replaces with the user's name, the time of day, the weekday, or a random fruit or dish.
 * invoke picks one template and one title at random and fills the template once. It passes them,
 * with quest-view and camera intents, to ImportantAlertsNotification inside a medium-priority
 * NotificationComposite under the shared stats group.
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

object LowAffectionNotifications {

    /**
     * Kotlin templates such as "$NAME" in description copy these values when the object
     * initializes. The tokens must therefore stay declared above the list and keep the text that
     * fill searches for. A token declared below the list would still be null at that point, and
     * the line would contain "null".
     */
    private var NAME = "%NAME%"
    private var TIME_OF_DAY = "%TIME_OF_DAY%"
    private var DAY_OF_WEEK = "%DAY_OF_WEEK%"
    private var RANDOM_FRUIT = "%RANDOM_FRUIT%"
    private var RANDOM_DISH = "%RANDOM_DISH%"

    val titles = listOf(
        "Moko affection level is low",
        "Moko feels not loved",
        "Moko feels heart-broken"
    )
    val description = listOf(
        "It's not like I want to spend time with you!!!",
        "Hey $NAME, do you have any pretty flowers?",
        "Tsc! Whatever... It's not like I want you to care about me!!!",
        "You ignore me... I... I will also ignore you!",
        "I feel you spent time with me more in the past...",
        "I feel... you've changed.",
        "How about we do something interesting?",
        "Sometimes little things make me happy.",
        "The more you spend time with me, the more I feel you care about me.",
        "I feel we don't spend enough time together...",
        "It's fine! If you are busy, I will just download Tinder instead!",
        "If you don't care about me anymore... I will understand.",
        "$NAME if you don't spend time with me, I guess I will not bother you anymore.",
        "Spend more time with Moko to increase affection"
    )

    /**
     * Replacements run in order, and only the name match ignores case. Each call reads the current
     * time and weekday and draws a fresh fruit and dish. Example: with user.name "Alex", "Hey
     * %NAME%, do you have any pretty flowers?" becomes "Hey Alex, do you have any pretty
     * flowers?".
     */
    fun String.fill(user: User): String {
        return this
            .replace(NAME, user.name, true)
            .replace(TIME_OF_DAY, Time.ofTheDay().name.lowercase())
            .replace(DAY_OF_WEEK, Clock.nowLocal().dayOfWeek().getAsText(Locale.getDefault()))
            .replace(RANDOM_FRUIT, Food.fruits.random())
            .replace(RANDOM_DISH, Food.food.random())
    }

    operator fun invoke(context: Context, user: User): NotificationComposite {
        val scrollTo =
            Intent(context, MainActivity::class.java).apply {
                action = "INTENT_ACTION_SCROLL_TO_QUEST"
            }

        val openCamera =
            Intent(context, CameraQuestActivity::class.java)

        val actions = listOf<Pair<String, PendingIntent>>(
            "View Quests" to PendingIntent.getActivity(context, 0, scrollTo, PendingIntent.FLAG_UPDATE_CURRENT),
            "Open Camera" to PendingIntent.getActivity(context, 0, openCamera, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        // The line is filled once so the notification text and the PresentableExpression show the
        // same line, including any random parts.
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
