/*
 * Collects the weather Triggerables into one list for registration.
 */
package com.torvavo.moko.components.presentations.weather

import com.torvavo.moko.components.trigger.Triggerable

object WeatherPresentables {
    val all: List<Triggerable> = listOf(MorningWeatherNotice, GenericWeatherNotice)
}
