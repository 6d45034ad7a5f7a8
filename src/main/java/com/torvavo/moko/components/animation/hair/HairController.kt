package com.torvavo.moko.components.animation.hair

import com.torvavo.moko.Clock
import com.torvavo.moko.components.animation.blend.BlendMono
import com.torvavo.moko.user.User

import kotlin.ranges.coerceAtMost

import org.joda.time.DateTime

/**
 * toInt truncates, so 2.5 days gives 7. A date later than now gives a negative weight.
 */
object HairController {
    // Three weight points per day elapsed since the date, capped at 100
    fun hairLengthWeight(date: DateTime): Int =
        (((Clock.nowLocal().millis - date.millis) / 86400000.0) * 3)
            .coerceAtMost(100.0).toInt()

    /**
     * Weight is 75 when the hour of day is 6 through 9, otherwise 0.
     */
    fun messyMorningHair(date: DateTime = Clock.nowLocal()): BlendMono =
        HairBlendMono(HairBlendShape.MessyHair, when (date.hourOfDay) {
            in 6..9 -> 75
            else -> 0
        })

    fun lengthFor(user: User): BlendMono = lengthFor(DateTime(user.last_haircut.time))
    fun lengthFor(date: DateTime): BlendMono = HairBlendMono(HairBlendShape.Length, hairLengthWeight(date))
}
