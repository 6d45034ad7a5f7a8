/*
 * Holds one game-over record. Every field has a default, which gives a no-argument constructor.
 */
package com.torvavo.moko.android.components.gameover

import com.torvavo.moko.Clock

import java.util.Date

data class GameOverMetaData(
  val id: String = "",
  val reasonCode: ReasonCode = ReasonCode.UNKNOWN,
  val timestamp: Date = Clock.now().toDate(),
  val revivals: List<GameOverRevival> = emptyList()
)
