/*
 * Releases the MediaPlayer after streamed speech playback ends, freeing its resources.
 */
package com.torvavo.moko.android.components.chat.voice

import android.media.MediaPlayer

internal object SpeakCompletionListener : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        mp.release()
    }
}
