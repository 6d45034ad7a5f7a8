/*
 * Holds the user's three permission flags, each false unless set.
 */
package com.torvavo.moko.user

data class UserPermissions(val locationServices: Boolean = false,
                           val recording: Boolean = false,
                           val appStats: Boolean = false)
