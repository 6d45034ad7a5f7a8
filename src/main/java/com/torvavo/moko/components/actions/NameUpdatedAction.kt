/*
 * Carries the new and old names under id NameUpdated. Equality compares only these two names.
 */
package com.torvavo.moko.components.actions

data class NameUpdatedAction(
    val newName: String,
    val oldName: String
) : Action("NameUpdated")
