/*
 * Base user event: stamps creation time from Clock, holds optional resulting user, names itself by
 * runtime class.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.Clock
import com.torvavo.moko.user.User

import java.util.Date

open class UserEvent(
    var userAfter: User? = null,
    val timestamp: Date = Clock.now().toDate()
) : Event() {
    val eventType = javaClass.simpleName
}
