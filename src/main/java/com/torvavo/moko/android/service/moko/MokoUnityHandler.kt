/*
 * Shows the Unity player and, on the first call in the process, keeps it at zero scale until Unity
 * signals startup, then runs onInit and onResume. Later calls show it at full scale and call only
 * onResume.
 */
package com.torvavo.moko.android.service.moko

import android.view.View
import com.torvavo.moko.UnityReceiver
import com.torvavo.moko.extension.addTo
import com.unity3d.player.UnityPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

object MokoUnityHandler {
    private var unityInitialized = false

    fun showPlayer(
        unityPlayer: UnityPlayer,
        onInit: () -> Unit,
        onResume: () -> Unit
    ): CompositeDisposable {
        unityPlayer.visibility = View.VISIBLE
        unityPlayer.windowFocusChanged(true)
        unityPlayer.requestFocus()
        unityPlayer.start()
        unityPlayer.resume()

        val disposables = CompositeDisposable()

        if (!unityInitialized) {
            // Keep the player hidden until Unity reports that it has started
            unityPlayer.setScaleX(0f)
            unityPlayer.setScaleY(0f)
            // The 7 s timeout error is swallowed by onErrorComplete, so the callbacks still run,
            // at most about 9 s after this call.
            UnityReceiver.UnityStartupCompletable.timeout(7, TimeUnit.SECONDS)
                .onErrorComplete()
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onInit(); onResume(); unityPlayer.setScaleX(1f); unityPlayer.setScaleY(1f) }
                .addTo(disposables)
            // The flag is set as soon as the wait is scheduled, not when it ends, so a second call
            // before startup goes straight to the else branch and calls onResume early.
            unityInitialized = true
        } else {
            unityPlayer.setScaleX(1f)
            unityPlayer.setScaleY(1f)
            onResume()
        }

        // Disposing the returned composite cancels a pending first-start callback, and on later
        // calls the composite is empty.
        return disposables
    }
}
