/*
 * Builds the notification shown when the dust silo reaches its collect threshold. It pairs a
 * MEDIUM-priority important-alerts notification with an in-app expression that is presented later.
 */
package com.torvavo.moko.android.service.notifications

import android.content.Context
import android.content.Intent
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.service.notifications.channels.ImportantAlertsNotification
import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.components.say.PresentableExpression

object UserPropertiesNotifications {
    fun dustSiloFull(context: Context): NotificationComposite {
        // Tapping the notification opens MainActivity with the summary action.
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "INTENT_ACTION_OPEN_SUMMARY"
        }

        // The enum name becomes the latch group tag in notify, and the enum id becomes the id of
        // the posted notification.
        return NotificationComposite(
            NotificationPriorityLevel.MEDIUM,
            UserPropertiesNotificationType.DUST_SILO_FULL.name,
            UserPropertiesNotificationType.DUST_SILO_FULL.id,
            ImportantAlertsNotification(
                context,
                "Collect 10 energy points",
                "You have energy points waiting for you - collect them now!",
                onClick = intent
            ),
            presentable = PresentableExpression.just("Hey, don't forget to collect energy points - we can buy new clothing items with that!")
        )
    }
}
