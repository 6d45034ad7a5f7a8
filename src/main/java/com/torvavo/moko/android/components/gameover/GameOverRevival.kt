/*
 * Holds one revival attempt with its type, message and scores. All fields have defaults, and
 * timestamp is taken from Clock at construction.
 */
package com.torvavo.moko.android.components.gameover

import com.torvavo.moko.Clock

import java.util.Date

data class GameOverRevival(
  val revivalTypeCode: RevivalTypeCode = RevivalTypeCode.UNKNOWN,
  val revivalMessage: String = "",
  val revivalScore: Double = 0.0,
  val revivalScoreAfterIncentives: Double = 0.0,
  val normalizedScore: Double = 0.0,
  val timestamp: Date = Clock.now().toDate()
)
