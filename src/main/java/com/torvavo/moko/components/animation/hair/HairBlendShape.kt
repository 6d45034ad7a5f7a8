/*
 * Hair blend shapes. No entry sets shapeName, so toString always gives the enum name.
 */
package com.torvavo.moko.components.animation.hair

import com.torvavo.moko.components.animation.face.BlendShape

enum class HairBlendShape(val shapeName: String? = null) : BlendShape {
    MessyHair,
    HairBit,
    Length,
    Organized


    ;

    override fun toString(): String = shapeName ?: name
}
