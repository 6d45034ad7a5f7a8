package com.torvavo.moko.components.animation.hair

import com.torvavo.moko.Clock
import com.torvavo.moko.components.animation.blend.BlendMono
import com.torvavo.moko.user.User

import kotlin.ranges.coerceAtMost

import l.b.a.b_2

/**
 * toInt truncates, so 2.5 days gives 7. A date later than now gives a negative weight.
 */
object HairController {
    // Three weight points per day elapsed since the date, capped at 100
    fun hairLengthWeight(date: b_2): Int =
        (((Clock.nowLocal().i() - date.i()) / 86400000.0) * 3)
            .coerceAtMost(100.0).toInt()

    /**
     * Weight is 75 when date.s() is 6 through 9, otherwise 0.
     */
    fun messyMorningHair(date: b_2 = Clock.nowLocal()): BlendMono =
        HairBlendMono(HairBlendShape.MessyHair, when (date.s()) {
            in 6..9 -> 75
            else -> 0
        })

    fun lengthFor(user: User): BlendMono = lengthFor(b_2(user.last_haircut.time))
    fun lengthFor(date: b_2): BlendMono = HairBlendMono(HairBlendShape.Length, hairLengthWeight(date))
}
