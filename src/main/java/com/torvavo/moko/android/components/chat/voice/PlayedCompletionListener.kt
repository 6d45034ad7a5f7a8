/*
 * Frees a MediaPlayer's resources as soon as its playback completes.
 */
package com.torvavo.moko.android.components.chat.voice

import android.media.MediaPlayer

internal object PlayedCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }
}
