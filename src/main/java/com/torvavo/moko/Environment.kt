/*
 * Holds shared volatile environment values and checks whether the local clock falls inside a
 * seasonal window.
 */
package com.torvavo.moko

import com.torvavo.moko.components.context.Weather

import org.joda.time.DateTime

object Environment {

    @Volatile
    var lastGuess: String? = null

    @Volatile
    var weather: Weather.WeatherReport? = null

    @Volatile
    var mostPopularPhoto: String? = null

    fun isChristmasTime(): Boolean {
        // Both bounds keep the current year and time of day, and both comparisons are strict: the
        // window runs after Dec 20 and before Dec 29.
        val startAt = DateTime().withDayOfMonth(20).withMonthOfYear(12);
        val endAt = DateTime().withMonthOfYear(12).withDayOfMonth(29);
        return Clock.nowLocal().isAfter(startAt) && Clock.nowLocal().isBefore(endAt)
    }

    fun isHalloweenTime(): Boolean {
        // Same pattern: the window runs after Oct 20 and before Nov 1, at the current time of day.
        val startAt = DateTime().withDayOfMonth(20).withMonthOfYear(10);
        val endAt = DateTime().withDayOfMonth(1).withMonthOfYear(11);
        return Clock.nowLocal().isAfter(startAt) && Clock.nowLocal().isBefore(endAt)
    }

}
