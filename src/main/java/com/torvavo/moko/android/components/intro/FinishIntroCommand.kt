/*
 * A singleton intro event that asks IntroActivity to record the intro as finished.
 */
package com.torvavo.moko.android.components.intro

object FinishIntroCommand: IntroEvent()
