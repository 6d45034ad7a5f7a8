/*
 * Holds the bio presentables as one list, whose only entry is IntervalBioPresentable.
 */
package com.torvavo.moko.components.presentations.bio

object BioPresentables {
    val all = listOf(IntervalBioPresentable)
}
