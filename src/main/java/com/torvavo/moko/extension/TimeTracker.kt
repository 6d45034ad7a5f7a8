/*
 * restart() marks from, and stop() returns the milliseconds since then without resetting from.
 */
package com.torvavo.moko.extension

import com.torvavo.moko.Clock

class TimeTracker {
    var from = 0L
    fun restart() {
        from = Clock.now().millis
    }

    fun stop() = Clock.now().millis - from
}
