/*
 * Limits how often expressions get through: filter passes one only when the last commit is older
 * than five seconds, unless forceThrough is set.
 */
package com.torvavo.moko.components

import com.torvavo.moko.Clock
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.isOlderThan

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

class Gatekeeper {
    /**
     * Starts two hours back so that the first filter call passes.
     */
    private var lastTimestamp: DateTime = Clock.now().minusHours(2)

    fun commit() {
        lastTimestamp = Clock.now()
    }

    fun filter(command: PresentableExpression): Boolean {
        // filter never moves the timestamp, so callers must call commit; a message three seconds
        // after a commit is blocked.
        val result = lastTimestamp.isOlderThan(5, TimeUnit.SECONDS) || command.forceThrough
        if (!result) {
            Logger.d("[MESSAGE STOPPED BY GATEKEEPER] ${command.say?.message}")
        }

        return result
    }
}
