/*
 * Base for bio triggers: each is a latched Triggerable that fires every hoursLatch hours (38
 * unless a subclass passes another value), and subclasses get String helpers that build
 * CharacterBioItem entries scored -1.0, 0.0 or 1.0.
 */
package com.torvavo.moko.components.presentations.bio

import com.torvavo.moko.components.character.CharacterBioItem
import com.torvavo.moko.components.trigger.Triggerable

import java.util.concurrent.TimeUnit

// The first Triggerable parameter keeps its default value.
abstract class BioTriggerable(hoursLatch: Long = 38) : Triggerable(frequency = hoursLatch, frequencyUnit = TimeUnit.HOURS, isLatched = true) {

    protected fun String.negative(type: String, value: String) = CharacterBioItem(type, value, -1.0)
    protected fun String.neutral(type: String, value: String) = CharacterBioItem(type, value, 0.0)
    protected fun String.positive(type: String, value: String) = CharacterBioItem(type, value, 1.0)
    /**
     * These two-argument forms use the receiver as the value, so "tall".positive("height") gives
     * CharacterBioItem("height", "tall", 1.0).
     */
    protected fun String.negative(type: String) = negative(type, this)
    protected fun String.neutral(type: String) = neutral(type, this)
    protected fun String.positive(type: String) = positive(type, this)

}
