package com.torvavo.moko.components.actions

/**
 * equals compares only packageName, so remove() drops the first matching event.
 */
data class AppOpened(val packageName: String) : Action("AppOpened")
