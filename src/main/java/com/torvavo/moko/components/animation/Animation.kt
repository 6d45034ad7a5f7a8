/*
 * Keeps one batch of Unity messages. The with-methods set optional face textures and a delay on
 * this same instance. play then posts a callback that sends the eyes, mouth and Animate messages,
 * in that order, after the delay.
 */
package com.torvavo.moko.components.animation

import android.os.Handler
import com.torvavo.moko.extension.Log
import com.unity3d.player.UnityPlayer

/**
 * Equality and hashCode of this data class cover only animationId and targetObj, not the textures
 * or the delay.
 */
data class Animation(val animationId: String? = null, val targetObj: String? = null) {

    private var eyes: Emotions.Eyes? = null
    private var mouth: Emotions.Mouth? = null
    private var startingDelay: Long = 0L;

    fun play() {
        // Handler() binds to the calling thread's Looper, so play must run on a thread that has
        // one.
        Handler().postDelayed({
            if (eyes != null) {
                Log.i("Animation", "Sending SetEyesTexture animation...")
                UnityPlayer.UnitySendMessage("Face", "SetEyesTexture", eyes.toString())
            }

            if (mouth != null) {
                Log.i("Animation", "Sending SetMouthTexture animation...")
                UnityPlayer.UnitySendMessage("Face", "SetMouthTexture", mouth.toString())
            }

            if(animationId != null){
                UnityPlayer.UnitySendMessage(targetObj, "Animate", animationId)
            }
        }, startingDelay)
    }

    fun withEyes(eyes: Emotions.Eyes) : Animation {
        this.eyes = eyes
        return this;
    }

    fun withMouth(mouth: Emotions.Mouth) : Animation {
        this.mouth = mouth
        return this;
    }

    fun withStartingDelay(ms: Long) : Animation {
        this.startingDelay = ms
        return this;
    }
}
