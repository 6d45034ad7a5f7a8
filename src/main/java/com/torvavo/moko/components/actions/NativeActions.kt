/*
 * Plain string ids, grouped by kind, that can be compared against Action.id values, for example in
 * ActionStore's id-based contains and containsInSequence checks.
 */
package com.torvavo.moko.components.actions

object NativeActions {

    const val PHONE_SHAKEN = "PHONE_SHAKEN"

    const val HALF_HOUR_TICK = "HALF_HOUR_TICK"

    const val ENTERING_VIRTUAL_HOME = "ENTERING_VIRTUAL_HOME"
    const val LEAVING_VIRTUAL_HOME = "LEAVING_VIRTUAL_HOME"

    const val ACTION_DRIVING = "ACTION_DRIVING"
    const val ACTION_RUNNING = "ACTION_RUNNING"
    const val ACTION_UNKNOWN = "ACTION_UNKNOWN"

    const val PHONE_UNLOCKED = "PHONE_UNLOCKED"

}
