/*
 * Base for triggers bound to one app package: it passes its latch count and unit to Triggerable as
 * a latched frequency and qualifies only AppOpened events for that package.
 */
package com.torvavo.moko.components.presentations.apps

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpened
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

/**
 * hoursLatch is read as hours unless a subclass passes another latchUnit; subclasses pass their
 * own count.
 */
abstract class AppTriggerable(val packageName: String, hoursLatch: Long = 12L, latchUnit: TimeUnit = TimeUnit.HOURS) :
    Triggerable(frequency = hoursLatch, frequencyUnit = latchUnit, isLatched = true) {
    /**
     * Any other action type, or an AppOpened for a different package, yields false.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        newEvent is AppOpened && newEvent.packageName == packageName
}
