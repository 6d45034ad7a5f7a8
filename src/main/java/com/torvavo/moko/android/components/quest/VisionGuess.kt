/*
 * Holds scored guesses from two sources and picks one text answer from them.
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep

@Keep
data class VisionGuess(
    val labels: List<Pair<Double, String>> = mutableListOf(),
    val web: List<Pair<Double, String>> = mutableListOf()
) {
    /**
     * The first web entry wins, else the first label, else null; scores are never compared.
     */
    fun pick(): String? {
        return web.firstOrNull()?.second ?: labels.firstOrNull()?.second
    }
}
