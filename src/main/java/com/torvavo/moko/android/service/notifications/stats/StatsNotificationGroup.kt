/*
 * Exposes a read-only tag and id shared by the low-fun and low-happiness builders.
 */
package com.torvavo.moko.android.service.notifications.stats

object StatsNotificationGroup {
    private var GroupId = 1001
    private var GroupTag = "STATS_NOTIFICATION_GROUP"

    val groupTag: String
        get() = GroupTag

    val groupId: Int
        get() = GroupId
}
