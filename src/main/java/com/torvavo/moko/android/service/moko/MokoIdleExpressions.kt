/*
 * Runs a repeating five-minute CountDownTimer whose ticks ask Unity for the current location, may
 * play an idle face animation and reapply the user-derived face expression. start and stop arm and
 * cancel that one shared timer.
 */
package com.torvavo.moko.android.service.moko

import android.os.CountDownTimer
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.animation.face.FaceExpressionController
import com.torvavo.moko.components.keep
import com.torvavo.moko.components.weightedPull
import com.torvavo.moko.user.getUser
import com.unity3d.player.UnityPlayer

/**
 * Periodically plays idle face expressions and refreshes the face from the user's state while Moko is visible.
 */
class MokoIdleExpressions(private val controller: MokoController) {

    /**
     * The timer ticks about every 40 s over 300 s. onFinish restarts it only while the controller
     * reports Moko visible, so the loop ends at the first five-minute boundary where Moko is
     * hidden.
     */
    private val mokoVisualStateTracker = object : CountDownTimer(300000L, 40000L) {
        override fun onFinish() {
            if (controller.isVisible()) {
                this.start()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            UnityPlayer.UnitySendMessage("Main Camera", "RequestCurrentLocation", "")
            // ?.play() skips playing whenever keep(0.7f) yields null.
            weightedPull(
                listOf(
                    FaceAnimation.EyesWanderAround to 7,
                    FaceAnimation.EyebrowsIdle to 3
                )
            )
                .keep(0.7f)
                ?.play()
            getUser { user -> FaceExpressionController.ofUser(user) }
        }
    }

    fun start(): CountDownTimer {
        mokoVisualStateTracker.start()
        return mokoVisualStateTracker
    }

    fun stop() {
        mokoVisualStateTracker.cancel()
    }
}
