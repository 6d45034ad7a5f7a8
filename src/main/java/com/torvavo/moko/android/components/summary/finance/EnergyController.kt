/*
 * Computes the milliseconds left until the next even clock hour and formats them as an mm:ss
 * countdown string.
 */
package com.torvavo.moko.android.components.summary.finance

import com.torvavo.moko.Clock

import kotlin.math.floor

object EnergyController {
  fun nextEnergyFormatted(millisUntil: Long = nextEnergyInMilis()): String {
    val minutes = floor(millisUntil.toDouble() / 1000 / 60).toInt()
    val seconds = (millisUntil - minutes * 1000 * 60) / 1000
    return "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
  }

  fun nextEnergyInMilis(): Long {
    val now = Clock.now()
    // At 13:25 the hour is odd, so one hour is added and the result is 14:00. At 14:10 two hours
    // are added and the result is 16:00.
    val nextEnergy = now.plusHours(2 - now.hourOfDay % 2).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
    return nextEnergy.millis -  Clock.now().millis
  }
}
