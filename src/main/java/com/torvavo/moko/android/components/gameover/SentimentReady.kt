/*
 * Game-over event carrying a message together with its sentiment score.
 */
package com.torvavo.moko.android.components.gameover

data class SentimentReady(val message: String, val sentiment: Double): GameOverEvent()
