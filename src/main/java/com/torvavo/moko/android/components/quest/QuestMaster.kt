/*
 * Computes the time left until the next quest refresh, which falls on the day's six-hour
 * boundaries, and formats it as a HH:MM:SS countdown. maxQuests can be read anywhere but set only
 * inside this object.
 */
package com.torvavo.moko.android.components.quest

import com.torvavo.moko.Clock
import java.util.concurrent.TimeUnit
import kotlin.math.floor

object QuestMaster {

    var maxQuests : Int = 8
        private set

    fun nextQuestRefresh(millisUntil : Long = nextQuestRefreshinMillis()) : String {
        val hours = floor(millisUntil.toDouble() / 1000 / 60 / 60).toLong()
        val minutes = (millisUntil - TimeUnit.HOURS.toMillis(hours)) / 1000 / 60
        // Each unit subtracts the larger ones first; for example, 3,725,000 ms gives hours 1,
        // minutes 2, seconds 5, which formats as "01:02:05".
        val seconds = (millisUntil - TimeUnit.MINUTES.toMillis(minutes) - TimeUnit.HOURS.toMillis(hours)) / 1000
        return "${hours.toString().padStart(2,'0')}:${minutes.toString().padStart(2,'0')}:${seconds.toString().padStart(2,'0')}"
    }

    // Time left until the start of the next six-hour block.
    fun nextQuestRefreshinMillis(): Long {
        val now = Clock.now()
        // At 13:20, 13 % 6 = 1, so five hours are added and minutes, seconds and millis are
        // zeroed, giving 18:00. At exactly 12:00 a full six hours are added.
        return now.plusHours(6 - (now.hourOfDay % 6)).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis - Clock.now().millis
    }
}
