/*
 * Game-over event that GameOverActivity answers by opening the forget screen.
 */
package com.torvavo.moko.android.components.gameover

object ForgetMokoRequest : GameOverEvent()
