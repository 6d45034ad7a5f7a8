/*
 * User event holding replacement UserPreferences; equality compares only those preferences.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.user.UserPreferences

data class UpdateUserPreferences(
    val updatedPreferences: UserPreferences
)
        : UserEvent()
