package com.torvavo.moko.android.components.chat.voice

import android.media.MediaPlayer

import com.torvavo.moko.components.animation.face.FaceAnimation

/**
 * Starts playback once prepareAsync finishes and switches the face to its talking animation.
 */
internal object TalkingPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        // media has set up, you can start playback now
        mp.start()
        FaceAnimation.Talking.play()
    }
}
