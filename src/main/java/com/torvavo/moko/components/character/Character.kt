/*
 * Holds one character's gender, bio and five attribute scores as an immutable value. To change a
 * score, call mutateAttribute to get a new attribute, then pass it to setAttribute to get an
 * updated copy of the character. getAttribute and setAttribute both map each CharacterType to its
 * field and skip UNKNOWN.
 */
package com.torvavo.moko.components.character

import com.torvavo.moko.extension.clamp
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType

data class Character(
	val gender: Gender = Gender.Female,
	val happiness: CharacterAttribute = CharacterType.HAPPINESS.emptyAttribute(),
	val entertainment: CharacterAttribute = CharacterType.FUN.emptyAttribute(),
	val hungriness: CharacterAttribute = CharacterType.FOOD.emptyAttribute(),
	val affection: CharacterAttribute = CharacterType.AFFECTION.emptyAttribute(),
	val adventurous: CharacterAttribute = CharacterType.ADVENTURE.emptyAttribute(),
	val bio: CharacterBio = CharacterBio()
) {
	
	/**
	 * Averages the non-null values of happiness, fun and adventure, then passes the result through
	 * clamp; for example, 0.2, 0.5 and 0.8 average to 0.5.
	 */
	fun boostValue() =
	listOf(
		CharacterType.HAPPINESS, CharacterType.FUN, CharacterType.ADVENTURE
	).map { type -> this.getAttribute(type)?.value }.filterNotNull().average().toFloat().clamp()

	
	fun checkSum() = happiness.value + adventurous.value + hungriness.value + entertainment.value + affection.value
	
	/**
	 * Returns null for UNKNOWN, so callers of this and mutateAttribute must handle a missing
	 * attribute.
	 */
	fun getAttribute(type: CharacterType) = when (type) {
		CharacterType.HAPPINESS -> this.happiness
		CharacterType.FUN -> this.entertainment
		CharacterType.FOOD -> this.hungriness
		CharacterType.AFFECTION -> this.affection
		CharacterType.ADVENTURE -> this.adventurous
		else -> null
	}
	
	fun mutateAttribute(type: CharacterType, amount: MutationAmount) = this.getAttribute(type)?.let {
		// A percentage moves the value by that share of the remaining gap to 1
		val value = if (amount.type == MutationAmountType.PERCENTAGE) {
			// For example, value 0.6 with amount 0.5 gives 0.6 + 0.5 * 0.4 = 0.8; a negative
			// amount lowers the value by the same rule.
			it.value + amount.amount * (1 - it.value)
		} else {
			it.value + amount.amount
		}
		// Returns only the new attribute, clamped to 0..1; the character keeps its old value until
		// setAttribute stores it.
		it.copy(value = value.coerceIn(0f, 1f))
	}
	
	fun setAttribute(attribute: CharacterAttribute) = when (attribute.type) {
		CharacterType.HAPPINESS -> copy(happiness = attribute)
		CharacterType.FUN -> copy(entertainment = attribute)
		CharacterType.FOOD -> copy(hungriness = attribute)
		CharacterType.AFFECTION -> copy(affection = attribute)
		CharacterType.ADVENTURE -> copy(adventurous = attribute)
		else -> this
	}
	
}
