/*
 * Base for events, stamped at creation and tagged by runtime class name.
 */
package com.torvavo.moko.android.service.events

import com.torvavo.moko.Clock
import java.util.Date

open class MokoEvent(val timestamp: Date = Clock.now().toDate()) {
    val eventType = this.javaClass.simpleName
}
