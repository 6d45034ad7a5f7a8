/*
 * Builds Animations with no animationId, so play sends only face textures; default picks normal
 * eyes and a smile.
 */
package com.torvavo.moko.components.animation

object EmotionChange {

    operator fun invoke() : Animation {
        return Animation()
    }

    fun default() : Animation {
        return this()
                .withEyes(Emotions.Eyes.EYES_NORMAL)
                .withMouth(Emotions.Mouth.MOUTH_SMILE_MORE2)
    }

}
