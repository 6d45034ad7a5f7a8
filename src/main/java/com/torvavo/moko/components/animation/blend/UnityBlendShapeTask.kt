/*
 * Payload for Unity's AddBlendTask: shape name, target value already scaled by weight, and
 * duration in frames.
 */
package com.torvavo.moko.components.animation.blend

data class UnityBlendShapeTask(val name: String, val value: Double, val duration: Int)
