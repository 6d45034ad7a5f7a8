/*
 * Singleton IntroEvent with no data; every emission is the same instance.
 */
package com.torvavo.moko.android.components.intro

object MokoInitializedEvent: IntroEvent()
