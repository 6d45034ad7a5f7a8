/*
 * Hides the status and navigation bars in sticky immersive mode and lays content out behind them
 * with stable insets.
 */
package com.torvavo.moko.android.patch

import android.view.View
import android.view.Window

fun Window.setFullScreen() {
  decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
      or View.SYSTEM_UI_FLAG_FULLSCREEN
      or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
}
