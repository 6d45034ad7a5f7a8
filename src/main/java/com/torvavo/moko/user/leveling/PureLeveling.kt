/*
 * Computes experience thresholds from an exponential curve and returns functions that apply
 * experience and level events to a UserMutationBatch. When a change reaches the experience left
 * until the next level, mutateExp hands a level up to mutateLevel, which resets exp to zero, so
 * exp counts progress within the current level.
 */
package com.torvavo.moko.user.leveling

import com.torvavo.moko.extension.then
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserMutationBatch
import java.lang.Math.rint
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log
import kotlin.math.pow

object PureLeveling {
    //This specifies the needed experience for the first level
    private val first_level = 80f
    //This specifies the needed experience for the last level (lets say level 100 )
    private val last_level = 1000000f

    private val maxLevels = 100f


    private val growthRate  = ln(last_level / first_level) / (maxLevels-1)
    /**
     * The raw value at lvl minus the raw value at lvl-1 equals 80·e^(growthRate·(lvl-1)), so level
     * 1 costs 80 and each later level costs about 1.1 times the one before.
     */
    private val expScale = first_level / (exp(growthRate) - 1.0);

    private fun experiencePointsForLevel(lvl:Int): Int {
        val pointsRaw = (expScale * exp(growthRate * lvl)).toFloat()

        // keep only the leading digits of the raw value
        val roundingOrder = 10f.pow(rint( log(pointsRaw, 10f) - 2.2 ).toFloat())

        // For level 1 the raw value 880.2 has a rounding order of 10 and gives 880, and level 0's
        // 800.2 gives 800, so expToLevel(1) is 80.
        return ( (pointsRaw/roundingOrder).toInt() * roundingOrder).toInt()
    }

    fun expToLevel(level: Int) = experiencePointsForLevel(level) - experiencePointsForLevel(level - 1)

    fun experienceUntilNextLevel(user: User) = expToLevel(user.level + 1) - user.exp

    fun mutateExp(event: ExperiencePointsMutationEvent):  (UserMutationBatch) -> UserMutationBatch =
            { batch ->
                fun mutate(): (UserMutationBatch) -> UserMutationBatch =
                        { b: UserMutationBatch -> b.copy(user = b.user.copy(exp = b.user.exp +event.change), appliedEvents = b.appliedEvents.plus(event)) }

                // split the change at the level boundary so the overflow triggers a level up
                val diff = event.change - experienceUntilNextLevel(batch.user)
                when {
                    // With 30 left and a change of 100, 30 is applied first, which takes the
                    // level-up branch, then 70 is applied against the new level.
                    diff > 0 -> ((batch then mutateExp(event.copy(change = event.change - diff))) then mutateExp(event.copy(change = diff)))
                    diff == 0 -> (batch then { _ -> mutate().invoke(batch) }) then mutateLevel(LevelMutationEvent((batch.user.level + 1), LevelMutationEvent.MutationSource.OVERFLOW))
                    else -> (mutate())(batch)
                }
            }



    fun mutateLevel(levelMutationEvent: LevelMutationEvent): (UserMutationBatch) -> UserMutationBatch =
            { batch: UserMutationBatch -> batch.copy(batch.user.copy(level = batch.user.level + 1, exp = 0), batch.appliedEvents.plus(levelMutationEvent)) }
}
