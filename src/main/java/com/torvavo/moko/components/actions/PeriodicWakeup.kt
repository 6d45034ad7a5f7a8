/*
 * Declares a singleton Action named "PERIODIC_WAKEUP" with no payload, shared by every sender.
 */
package com.torvavo.moko.components.actions

object PeriodicWakeup : Action("PERIODIC_WAKEUP")
