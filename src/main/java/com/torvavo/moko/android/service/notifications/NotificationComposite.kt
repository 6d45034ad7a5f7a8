/*
 * Carries a built Notification plus the priority, group tag, numeric group id and optional
 * presentable expression that NotificationDispatcher.notify receives from CloudMessageReceiver.
 */
package com.torvavo.moko.android.service.notifications

import android.app.Notification

import com.torvavo.moko.android.service.notifications.channels.NotificationPriorityLevel
import com.torvavo.moko.components.say.PresentableExpression

data class NotificationComposite(
    val priorityLevel: NotificationPriorityLevel,
    val groupTag: String,
    val groupId: Int,
    val notification: Notification,
    val presentable: PresentableExpression? = null
)
