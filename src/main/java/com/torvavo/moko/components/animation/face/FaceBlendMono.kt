/*
 * A BlendMono that passes its shape and weights through unchanged and fixes targetObj as "Face".
 */
package com.torvavo.moko.components.animation.face

import com.torvavo.moko.components.animation.blend.BlendMono

class FaceBlendMono(blendShape: BlendShape, vararg weights: Any): BlendMono(blendShape, *weights) {
    override val targetObj: String = "Face"
}
