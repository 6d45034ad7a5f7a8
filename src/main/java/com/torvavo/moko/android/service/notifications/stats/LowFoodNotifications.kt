/*
 * Builds the notification for a low food level. The description templates use all five tokens,
 * which fill replaces with the user's name, the time of day, the weekday, a random fruit or a
 * random dish. invoke fills one random template once and passes it, with a random title and
 * quest-view and camera intents, to ImportantAlertsNotification. It wraps the result in a
 * high-priority NotificationComposite under the stats group.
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

object LowFoodNotifications {

    /**
     * The "$" templates in description copy these token values while the object initializes. These
     * declarations must stay above the list, and their values must not change afterwards, or fill
     * would search for text that the lines no longer contain.
     */
    private var NAME = "%NAME%"
    private var TIME_OF_DAY = "%TIME_OF_DAY%"
    private var DAY_OF_WEEK = "%DAY_OF_WEEK%"
    private var RANDOM_FRUIT = "%RANDOM_FRUIT%"
    private var RANDOM_DISH = "%RANDOM_DISH%"

    val titles = listOf(
        "Moko is very hungry",
        "Moko is starving",
        "Moko is critically hungry",
        "Moko food level is low"
    )

    /**
     * As an example, "Oh, it's $TIME_OF_DAY already..." is stored as "Oh, it's %TIME_OF_DAY%
     * already...". If Time.ofTheDay() returned a constant named EVENING, fill would produce "Oh,
     * it's evening already. Can we eat something?".
     */
    val description = listOf(
        "I feel I haven't eaten in ages...",
        "$NAME, I am very hungry...",
        "Oh my god, I am starving...",
        "Do you have anything to eat? I am starving...",
        "Let's eat something, $NAME!",
        "It's been a while since I had anything to eat!",
        "Fruits, snacks, burgers - even just a slice of bread!",
        "I am already too slim. Need food...",
        "$NAME, I really need something to eat.",
        "$NAME, I feel you forgot about me.",
        "Oh, it's $TIME_OF_DAY already. Can we eat something?",
        "Today is $DAY_OF_WEEK - it's been ages since I had any food!",
        "$NAME, let's eat something, okay?",
        "I would love to have $RANDOM_FRUIT or really any food!",
        "I would love to have $RANDOM_DISH or really anything!",
        "Don't forget to feed Moko every day",
        "Don't forget to share your meals with me!"
    )

    /**
     * Tokens are replaced in this order, and only the name match ignores case. The weekday name
     * follows the device's default locale. The fruit and dish are drawn fresh on each call, so two
     * calls on the same template can differ.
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
        // The line is filled once so the notification text and the PresentableExpression carry the
        // same random fruit, dish and time.
        val desc = description.random().fill(user)
        // This uses HIGH priority, whereas the affection and adventure notifications in the same
        // stats group use MEDIUM.
        return NotificationComposite(
            NotificationPriorityLevel.HIGH,
            StatsNotificationGroup.groupTag,
            StatsNotificationGroup.groupId,
            ImportantAlertsNotification(context, title = titles.random(), description = desc, actions = actions, onClick = scrollTo),
            PresentableExpression.just(desc)
        )
    }
}
