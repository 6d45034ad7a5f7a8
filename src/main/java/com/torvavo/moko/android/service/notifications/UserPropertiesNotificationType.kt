/*
 * Gives each user-property notification its fixed notification id.
 */
package com.torvavo.moko.android.service.notifications

enum class UserPropertiesNotificationType(val id: Int) {
    DUST_SILO_FULL(1002),
}
