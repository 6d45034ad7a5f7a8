/*
 * Sealed root of every event sent on GameOverActivity's subject.
 */
package com.torvavo.moko.android.components.gameover

sealed class GameOverEvent
