/*
 * Base quest event carrying its creation time and its runtime subclass name.
 */
package com.torvavo.moko.android.components.quest.events

import com.torvavo.moko.Clock

import java.util.Date

open class QuestEvent(
    val timestamp: Date = Clock.now().toDate()
) {
    val eventType = this::class.java.simpleName
}
