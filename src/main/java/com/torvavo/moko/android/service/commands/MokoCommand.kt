/*
 * Base for commands, stamped at creation and tagged by runtime class name.
 */
package com.torvavo.moko.android.service.commands

import com.torvavo.moko.Clock
import java.util.Date

open class MokoCommand(val timestamp: Date = Clock.now().toDate()) {
    val eventType = this.javaClass.simpleName
}
