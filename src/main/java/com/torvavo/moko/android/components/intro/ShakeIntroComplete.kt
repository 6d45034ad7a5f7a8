/*
 * Singleton IntroEvent that IntroShakeFragment emits when the shake step finishes.
 */
package com.torvavo.moko.android.components.intro

object ShakeIntroComplete: IntroEvent()
