/*
 * Describes one animation step that may send a body animation to Unity, play a face animation and
 * run a callback. Factory methods build a step, and startAfter and with configure it in place.
 * play posts playNow to the main thread after startDelay. then and asChain wrap the step in a
 * MokoAnimationChain for sequencing.
 */
package com.torvavo.moko.components.animation

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.unity3d.player.UnityPlayer
import kotlin.random.Random

/**
 * As a data class, equals, hashCode and copy use only the two constructor properties, so
 * startDelay and withFn are ignored by comparisons and reset to their defaults by copy.
 */
data class MokoAnimation(val bodyAnimation: BodyAnimation? = null, val faceAnimation: FaceAnimation? = null) {
    @Transient private var startDelay: Long = 10; // when should start playing
    @Transient private var withFn: (() -> Unit)? = {} // not kept when Gson stores the animation, so null after reading it back

    companion object {
        fun of(animation: BodyAnimation): MokoAnimation {
            return MokoAnimation(animation);
        }

        /**
         * Returns a step with no animation when the roll fails, so a chance of 0.3 yields a random
         * body animation about 30 percent of the time; anim.random() throws on an empty array.
         */
        fun ofRandom(anim: Array<BodyAnimation>, chance: Float = 1f): MokoAnimation {
            if (Random.nextFloat() < chance)
                return MokoAnimation(anim.random());
            return MokoAnimation(null);
        }

        fun ofRandom(vararg anim: BodyAnimation): MokoAnimation = ofRandom(arrayOf(*anim))

        fun of(animation: FaceAnimation): MokoAnimation {
            return MokoAnimation(faceAnimation = animation);
        }
    }

    val asChain: MokoAnimationChain
        get() {
            return MokoAnimationChain(this);
        }

    fun play() {
        Handler(Looper.getMainLooper()).postDelayed({ playNow() }, startDelay)
    }

    private fun playNow() {
        if (bodyAnimation != null) {
            Log.d("Overlay", "Animate ${bodyAnimation.name}")
            UnityPlayer.UnitySendMessage("GirlObj", "Animate", bodyAnimation.toString());
        }
        faceAnimation?.play()
        withFn?.invoke()
    };


    fun startAfter(millis: Long): MokoAnimation {
        startDelay = millis;
        return this
    }

    fun then(next: MokoAnimation): MokoAnimationChain {
        return MokoAnimationChain(this).then(next);
    }

    fun with(fn: () -> Unit): MokoAnimation {
        withFn = fn
        return this;
    }
}
