/*
 * A BlendMono that passes its shape and weights through unchanged and fixes targetObj as "Hair";
 * it accepts any BlendShape.
 */
package com.torvavo.moko.components.animation.hair

import com.torvavo.moko.components.animation.blend.BlendMono
import com.torvavo.moko.components.animation.face.BlendShape

class HairBlendMono(blendShape: BlendShape, vararg weights: Any) : BlendMono(blendShape, *weights) {
    override val targetObj: String = "Hair"
}
