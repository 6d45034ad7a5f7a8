/*
 * Common contract for anything played with a weight that defaults to 1.0.
 */
package com.torvavo.moko.components.animation

interface Playable{
    open fun play(weight: Double = 1.0);
}
