/*
 * Records one field change as strings: field name, old value, new value.
 */
package com.torvavo.moko.user.events

data class UserMutationEvent(
    val field: String,
    val oldValue: String,
    val newValue: String
) : UserEvent()
