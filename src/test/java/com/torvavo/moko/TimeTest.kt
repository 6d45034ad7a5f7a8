/*
 * Fixes Joda-Time's clock and the JVM default zone to UTC so Time's hour bands and day checks can
 * be read at chosen instants; tearDown restores the system clock and the saved zone so later tests
 * see real time.
 */
package com.torvavo.moko

import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.TimeZone

class TimeTest {
    private val zone = TimeZone.getDefault()

    @After fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        TimeZone.setDefault(zone)
    }

    private fun at(hour: Int, day: Int = 15) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 6, day, hour, 30, DateTimeZone.UTC).millis)
    }

    @Test fun hourBandsOfTheDay() {
        // Each pair sits on a band edge: 6 is still Night and 7 Morning, 11 Morning and 12
        // Afternoon, 17 Afternoon and 18 Evening.
        mapOf(0 to Time.TimeOfDay.Night, 6 to Time.TimeOfDay.Night, 7 to Time.TimeOfDay.Morning,
            11 to Time.TimeOfDay.Morning, 12 to Time.TimeOfDay.Afternoon, 17 to Time.TimeOfDay.Afternoon,
            18 to Time.TimeOfDay.Evening, 23 to Time.TimeOfDay.Evening).forEach { (hour, band) ->
            at(hour)
            assertEquals("hour $hour", band, Time.ofTheDay())
        }
    }

    @Test fun weekdaysAndWeekend() {
        at(10, day = 15) // a Monday
        assertEquals(Time.DayOfWeek.Monday, Time.dayOfWeek())
        assertEquals(true, Time.isWeekday())
        at(10, day = 20) // a Saturday
        assertEquals(true, Time.isWeekend())
    }
}
