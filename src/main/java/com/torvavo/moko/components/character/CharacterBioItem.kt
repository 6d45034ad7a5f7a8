/*
 * Defines one bio entry; timestamp defaults to Clock.now() whenever an instance is built.
 */
package com.torvavo.moko.components.character

import com.torvavo.moko.Clock

import java.util.Date

data class CharacterBioItem(
    val key: String = "",
    val value: String = "",
    val sentiment: Double = 0.0,
    val timestamp: Date = Clock.now().toDate()
)
