package com.torvavo.moko

import com.torvavo.moko.components.context.Weather

import l.b.a.b_2

object Environment {

    @Volatile
    var lastGuess: String? = null

    @Volatile
    var weather: Weather.WeatherReport? = null

    fun isChristmasTime(): Boolean {
        val startAt = b_2().i(20).l(12);
        val endAt = b_2().i(29).l(12);
        // Clock.nowLocal() is read twice, so the two checks may see different instants.
        return Clock.nowLocal().b(startAt) && Clock.nowLocal().c(endAt)
    }

    fun isHalloweenTime(): Boolean {
        val startAt = b_2().i(20).l(10);
        val endAt = b_2().i(1).l(11);
        return Clock.nowLocal().b(startAt) && Clock.nowLocal().c(endAt)
    }

}
