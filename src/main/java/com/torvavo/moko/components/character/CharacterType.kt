/*
 * Lists the attribute kinds, each with a label, an icon resource, a hex colour and help text; each
 * kind can build a zero-valued attribute of its own type.
 */
package com.torvavo.moko.components.character

import com.torvavo.moko.R

enum class CharacterType(
	private val label: String = "",
	private val iconRes: Int = R.drawable.gray_bg_circle,
	val color: String = "#607D8B",
	val description: String = "") {
	
	HAPPINESS("HAPPINESS", R.drawable.smile, "#FFEB3B", "Happiness affects how often Moko talks to you - interact more often to increase it."),
	FUN("FUN", R.drawable.gameboy, "#1E88E5", "Memes, games, shopping - Moko loves fun!"),
	FOOD("FOOD", R.drawable.ramen, "#FF9800", "Breakfast, lunch and dinner (and maybe a snack or two - share your food with Moko."),
	AFFECTION("AFFECTION", R.drawable.love, "#E91E63", "Affection show how caring and responsive you are to Moko."),
	ADVENTURE("ADVENTURE", R.drawable.backpack, "#8BC34A", "AI also like to travel - take Moko to a park, a beach or a local coffee shop."),
	/**
	 * UNKNOWN has no description, and Character maps it to no field.
	 */
	UNKNOWN("UNKNOWN", R.drawable.backpack, "#607D8B");
	
	/**
	 * Returns the label, which for each constant here matches its name.
	 */
	override fun toString() = label
	
	fun emptyAttribute() = CharacterAttribute(type = this, value = 0f)
	
	fun iconResource() = this.iconRes
	
}
