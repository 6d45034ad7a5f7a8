/*
 * Maps priority names to an hour count per level, from CRITICAL at 0 to VERY_LOW at 40.
 */
package com.torvavo.moko.android.service.notifications.channels

enum class NotificationPriorityLevel(val hours: Int) {
    CRITICAL(0),
    HIGH(1),
    MEDIUM(6),
    LOW(20),
    VERY_LOW(40);

    companion object {
        fun toEnum(value: String?): NotificationPriorityLevel {
            // Only exact uppercase names match; null, "high" or any other text gives MEDIUM.
            return when (value) {
                "CRITICAL" -> CRITICAL
                "HIGH" -> HIGH
                "MEDIUM" -> MEDIUM
                "LOW" -> LOW
                "VERY_LOW" -> VERY_LOW
                else -> MEDIUM
            }
        }
    }

}
