/*
 * Groups the two holiday triggerables, Halloween and Christmas, into one list.
 */
package com.torvavo.moko.components.presentations.date

import com.torvavo.moko.components.trigger.Triggerable

object HolidaysPresentables {
    val all = listOf<Triggerable>(HalloweenPresentable, ChristmasPresentable)
}
