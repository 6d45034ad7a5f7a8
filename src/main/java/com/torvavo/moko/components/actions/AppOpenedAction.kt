/*
 * Defines an action carrying the package name of an opened app.
 */
package com.torvavo.moko.components.actions

data class AppOpenedAction(val packageName: String) : Action("AppOpened")
