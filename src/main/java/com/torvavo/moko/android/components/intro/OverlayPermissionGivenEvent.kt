/*
 * Singleton IntroEvent that ShowOverlayIntroFragment emits once overlay drawing is permitted.
 */
package com.torvavo.moko.android.components.intro

object OverlayPermissionGivenEvent: IntroEvent()
