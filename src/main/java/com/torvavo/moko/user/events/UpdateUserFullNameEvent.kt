/*
 * User event holding the replacement full name; equality compares only that name.
 */
package com.torvavo.moko.user.events

data class UpdateUserFullNameEvent(val updatedFullName: String) : UserEvent()
