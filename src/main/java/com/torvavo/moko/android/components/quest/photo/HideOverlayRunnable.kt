/*
 * A Runnable that hides a view by setting it to GONE and making it fully transparent.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.View

class HideOverlayRunnable(private val view: View) : Runnable {
    override fun run() {
        view.visibility = View.GONE
        view.alpha = 0f
    }
}
