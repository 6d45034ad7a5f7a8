package com.torvavo.moko.android.components.chat.voice

import android.media.MediaPlayer

/**
 * Starts the streamed reply once prepareAsync has finished.
 */
internal object SpeakPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // media has set up, you can start playback now
        mp.start()
    }
}
