package com.torvavo.moko.components.animation

object Emotions {

    /**
     * texture is the name passed to Face via SetEyesTexture. toString returns it because
     * Animation sends eyes.toString().
     */
    enum class Eyes (val texture: String) {
        EYES_ANGRY("eyes_angry"),
        EYES_CLOSED("eyes_closed"),
        EYES_HALF("eyes_half"),
        EYES_NORMAL("eyes_normal");

        override fun toString(): String {
            return texture;
        }
    }

    /**
     * texture is the name passed to Face via SetMouthTexture. Animation sends mouth.toString().
     */
    enum class Mouth (val texture: String) {
        MOUTH_ANGRY("mouth_angry"),
        MOUTH_BASIC("mouth_basic"),
        MOUTH_EW("mouth_ew"),
        MOUTH_OOO("mouth_ooo"),
        MOUTH_OPEN_SMILE("mouth_open_smile"),
        MOUTH_SAD("mouth_sad"),
        MOUTH_SMILE("mouth_smile"),
        MOUTH_SMILE_MORE("mouth_smile_more"),
        MOUTH_SMILE_MORE2("mouth_smile_more2"),
        MOUTH_TEETH_SMILE("mouth_teeth_smile");

        override fun toString(): String {
            return texture;
        }
    }

}
