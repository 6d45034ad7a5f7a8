/*
 * Derives a thread count as processors times 1.2, truncated, so 8 processors give 9.
 */
package com.torvavo.moko

object SystemConfig {

    private const val ThreadMultiplier = 1.2

    val threadsNumber = (Runtime.getRuntime().availableProcessors() * ThreadMultiplier).toInt()

}
