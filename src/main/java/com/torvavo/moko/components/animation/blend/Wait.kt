/*
 * Pause marker in BlendMono weights: a bare Wait means the companion's 1000 ms, and Wait(n) means
 * n ms.
 */
package com.torvavo.moko.components.animation.blend

data class Wait(val ms: Long = 1000) {
    companion object {
        const val ms: Long = 1000
    }
}
