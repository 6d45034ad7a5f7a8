/*
 * Swaps the status text with a fade, 800 ms out on an accelerating curve and 800 ms back in on a
 * decelerating one.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * Fades the status text view out, changes its text and fades it back in
 */
internal class StatusTextHideRunnable(
    private val activity: CameraQuestActivity, private val text : String
) : Runnable {
    override fun run() {
        activity.statusTextView.animate()
            .alpha(0f)
            .setDuration(800L)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                // The text changes only in the end action, so the swap is hidden while the view is
                // transparent. The fade-in starts only after the fade-out ends.
                activity.statusTextView.text = text
                activity.statusTextView.animate()
                    .alpha(1f)
                    .setDuration(800L)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }
            .start()
    }
}
