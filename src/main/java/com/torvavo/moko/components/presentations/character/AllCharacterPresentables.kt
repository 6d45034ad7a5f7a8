/*
 * Gathers the character presentables, happiness and hunger, into one list of Triggerable objects.
 */
package com.torvavo.moko.components.presentations.character

import com.torvavo.moko.components.trigger.Triggerable

object AllCharacterPresentables {
    val all: List<Triggerable> = listOf(
        HappinessPresentable,
        HungryPresentable
    )
}
