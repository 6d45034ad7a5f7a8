/*
 * Fades the activity's overlay in from transparent to opaque over 180 ms on an accelerating curve.
 * As the fade starts, it calls togglePrimarySubmenu(false) on the activity.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.View
import android.view.animation.AccelerateInterpolator

import com.torvavo.moko.R

internal class OverlayFadeInRunnable(private val activity: CameraQuestActivity) : Runnable {
    override fun run() {
        activity.findViewById<View>(R.id.overlay).apply {
            visibility = View.VISIBLE
            // Alpha is zeroed first so the fade always starts from transparent.
            alpha = 0f
            animate()
                .alpha(1.0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(180)
                .withStartAction(Runnable {
                    activity.togglePrimarySubmenu(false)
                })
                .start()
        }
    }
}
