package com.torvavo.moko.user.leveling

import com.torvavo.moko.user.User
import java.lang.Math.rint
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.pow

class Leveling(val user: User) {
    fun experienceUntilNextLevel(user: User) = expToLevel(user.level + 1) - user.exp

    companion object {
        //This specifies the needed experience for the first level
        private val first_level = 80f
        //This specifies the needed experience for the last level (lets say level 100 )
        private val last_level = 1000000f

        private val maxLevels = 100f


        /**
         * Per-level growth so that level costs rise from first_level to last_level over maxLevels:
         * ln(12500)/99 ≈ 0.0953.
         */
        private val growthRate  = ln(last_level / first_level) / (maxLevels-1)
        /**
         * Cumulative points start near 800, so level 0 to 1 costs first_level (880 - 800 = 80).
         */
        private val expScale = first_level / (exp(growthRate) - 1.0);


        private fun experiencePointsForLevel( lvl:Int ):Int {
            val pointsRaw = (expScale * exp(growthRate * lvl)).toFloat()

            // keep only the leading digits of the raw value
            val roundingOrder = 10f.pow(rint( log(pointsRaw, 10f) - 2.2 ).toFloat())

            // For example, 880.2 gives order 10 and returns 880.
            return ( (pointsRaw/roundingOrder).toInt() * roundingOrder).toInt()
        }

        fun expToLevel(level: Int) = experiencePointsForLevel(level) - experiencePointsForLevel(level - 1)

    }
}
