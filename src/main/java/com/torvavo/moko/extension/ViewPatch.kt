package com.torvavo.moko.extension

import android.widget.TextView

object ViewPatch {
    @JvmName("flipViewTo")
    fun flipTo(view: TextView, value: String) = view.flipTo(value)

    /*
    Slides the text up and fades it out, swaps in the new value, then slides it back in from below.
     */
    fun TextView.flipTo(value: String) = this.apply {
        // Each phase lasts 55 ms, about 110 ms in all; the receiver is returned.
        animate()
            .translationY(-20f)
            .alpha(0f)
            .setDuration(55)
            .withEndAction {
                setText(value)
                // Set before the second animation so the new text enters from 20 below.
                translationY = 20f
                animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(55)
                    .start()
            }
    }
}
