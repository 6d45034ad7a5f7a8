/*
 * Classifies the current local time from Clock.nowLocal() into weekday or weekend, a named day and
 * a part of the day; the is* helpers all compare against ofTheDay().
 */
package com.torvavo.moko

object Time {
    /**
     * Day numbers run 1 = Monday to 7 = Sunday, as dayOfWeek() maps them.
     */
    fun isWeekday(): Boolean = Clock.nowLocal().dayOfWeek().get() in 1..5
    fun isWeekend(): Boolean = Clock.nowLocal().dayOfWeek().get() in 6..7
    fun dayOfWeek(): DayOfWeek {
        return when (Clock.nowLocal().dayOfWeek().get()) {
            1 -> DayOfWeek.Monday
            2 -> DayOfWeek.Tuesday
            3 -> DayOfWeek.Wednesday
            4 -> DayOfWeek.Thursday
            5 -> DayOfWeek.Friday
            6 -> DayOfWeek.Saturday
            // Any number outside 1..7 falls through to MokoDay.
            7 -> DayOfWeek.Sunday
            else -> DayOfWeek.MokoDay
        }
    }

    fun ofTheDay(): TimeOfDay {
        val hour = Clock.nowLocal().hourOfDay().get()

        // Hour 17 gives Afternoon and 18 gives Evening; an hour outside 0..23 gives Unknown.
        return when (hour) {
            in 18..23 -> TimeOfDay.Evening
            in 12..17 -> TimeOfDay.Afternoon
            in 7..11  -> TimeOfDay.Morning
            in 0..6   -> TimeOfDay.Night
            else      -> TimeOfDay.Unknown
        }
    }

    /**
     * Each helper reads the clock again, so two calls around an hour boundary can disagree.
     */
    fun isMorning(): Boolean = ofTheDay() == TimeOfDay.Morning
    fun isAfternoon(): Boolean = ofTheDay() == TimeOfDay.Afternoon
    fun isEvening(): Boolean = ofTheDay() == TimeOfDay.Evening
    fun isNight(): Boolean = ofTheDay() == TimeOfDay.Night

    enum class TimeOfDay {
        Evening, Afternoon, Morning, Night, Unknown
    }

    enum class DayOfWeek {
        Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday, MokoDay
    }
}
