/*
 * Groups CyberpunkPresentable and RickAndMortyPresentable into one list of Triggerable so both
 * media triggers can be handled together.
 */
package com.torvavo.moko.components.presentations.media

import com.torvavo.moko.components.trigger.Triggerable

object MediaPresentables {
    val all: List<Triggerable> = listOf(CyberpunkPresentable, RickAndMortyPresentable)
}
