/*
 * Wraps one attribute value, meant to lie in 0 to 1, together with its type. Attributes sort by
 * value, compare against plain numbers, and can name the band their value falls in.
 */
package com.torvavo.moko.components.character

import kotlin.random.Random

data class CharacterAttribute(
	val type: CharacterType = CharacterType.UNKNOWN,
	val value: Float = 0.25f + Random.nextFloat() * 0.3f
): Comparable<CharacterAttribute> {
	
	companion object {
		val PERFECT = 0.9f..1f
		val VERY_HIGH = 0.8f..0.9f
		val HIGH = 0.65f..0.8f
		val GOOD = 0.55f..0.65f
		val AVERAGE = 0.35f..0.55f
		val LOW = 0.2f..0.35f
		val VERY_LOW = 0.1f..0.2f
		val CRITICAL = 0f..0.1f
	}
	
	override fun compareTo(other: CharacterAttribute) = value.compareTo(other.value)
	
	operator fun compareTo(other: Double) = value.toDouble().compareTo(other)
	
	operator fun compareTo(other: Float) = value.compareTo(other)
	
	operator fun compareTo(other: Int) = value.compareTo(other.toFloat())
	
	/**
	 * Adjacent bands share endpoints, so the first match wins; for example, 0.9 reads "Perfect",
	 * not "Very High".
	 */
	fun verboseValue(): String = when {
		value in PERFECT -> "Perfect"
		value in VERY_HIGH -> "Very High"
		value in HIGH -> "High"
		value in GOOD -> "Good"
		value in AVERAGE -> "Average"
		value in LOW -> "Low"
		value in VERY_LOW -> "Very Low"
		value in CRITICAL -> "Critical"
		else -> "Unknown"
	}

}
