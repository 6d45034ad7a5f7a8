/*
 * Groups animations so that start runs the start callback once, then calls play on each in list
 * order. Each still waits its own starting delay.
 */
package com.torvavo.moko.components.animation

class AnimationSet(private val animations: List<Animation>) {

    private var onStartFn : () -> Unit = { }
    private var onEndFn : () -> Unit = { }

    fun withStartFn(fn : () -> Unit) {
        onStartFn = fn
    }

    private fun withEndFn(fn : () -> Unit) {
        onEndFn = fn
    }

    fun start() {
        onStartFn()
        animations.forEach {
            it.play()
        }
    }

    companion object {
        fun of(vararg animations: Animation): AnimationSet {
            return AnimationSet(animations.toList())
        }
    }
}
