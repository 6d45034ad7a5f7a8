/*
 * Game-over event with no payload, shared as one singleton instance.
 */
package com.torvavo.moko.android.components.gameover

object RevivalRequest: GameOverEvent()
