/*
 * Puts a Lottie view back to visible but fully transparent, so it is ready to fade in.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.View

import com.airbnb.lottie.LottieAnimationView

internal class LottieResetRunnable(private val view: LottieAnimationView) : Runnable {
    override fun run() {
        view.alpha = 0f
        view.visibility = View.VISIBLE
    }
}
