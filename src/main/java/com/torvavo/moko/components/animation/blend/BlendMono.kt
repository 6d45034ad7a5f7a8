/*
 * Turns a list of blend-shape weight steps into timed Unity blend tasks. play walks the weights
 * and adds up wait time. dispatch posts each task to the animation handler thread, which sends it
 * after that delay. Subclasses supply only the Unity target object.
 */
package com.torvavo.moko.components.animation.blend

import com.torvavo.moko.components.animation.Playable
import com.torvavo.moko.components.animation.face.BlendShape
import com.torvavo.moko.extension.toJSON
import com.unity3d.player.UnityPlayer

abstract class BlendMono(val blendShape: BlendShape, vararg val weights: Any) : Playable {
    private val DefaultDuration = 10;
    abstract val targetObj: String;

    override fun play(weight: Double) {
        var delaySum = 0L;
        // With weight 0.5 and weights (50, Wait, 0), 25.0 is sent at 0 ms and 0.0 at 1000 ms;
        // values of any other type are skipped silently.
        weights.forEach { it ->
            when (it) {
                is Double -> {
                    dispatch(blendShape.toString(), it * weight, DefaultDuration, delaySum);
                }

                is Int -> {
                    dispatch(blendShape.toString(), it * weight, DefaultDuration, delaySum)
                }

                is Pair<*, *> -> {
                    // A Pair is read as (value, frame duration), and require throws unless both
                    // parts are Int.
                    require(it.second is Int) // duration
                    require(it.first is Int) // value
                    dispatch(blendShape.toString(), (it.first as Int) * weight, (it.second as Int), delaySum)
                }

                is Wait.Companion -> {
                    delaySum += 1 * Wait.ms
                }

                is Wait -> {
                    delaySum += it.ms
                }
            }

        }
    }

    private fun dispatch(name: String, targetValue: Double, framesDuration: Int, delay: Long) {
        animationHandler.postDelayed({
            val task = UnityBlendShapeTask(name, targetValue,  framesDuration)
            UnityPlayer.UnitySendMessage(targetObj, "AddBlendTask", task.toJSON())
        }, delay)

    }
}
