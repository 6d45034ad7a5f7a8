/*
 * Names preset facial reactions, each a list of BlendMono sequences, most built through face(),
 * which raises one shape, holds it and returns it to 0. play passes the same weight to every
 * sequence in the order listed; any timing the sequences have lives inside BlendMono. Entries that
 * need more than one rise, such as Talking, Laughing, EyesWanderAround and EyebrowsIdle, build
 * FaceBlendMono directly from alternating values and Wait steps.
 */
package com.torvavo.moko.components.animation.face

import com.torvavo.moko.components.animation.Playable
import com.torvavo.moko.components.animation.blend.BlendMono
import com.torvavo.moko.components.animation.blend.Wait

/**
 * Raises the shape to value, holds it for holdMs and lets it go back to 0.
 */
private fun face(shape: FaceBlendShape, value: Int, holdMs: Long = 2000): BlendMono =
    FaceBlendMono(shape, value, Wait(holdMs), 0)

/**
 * Short facial reactions played with a line. Each sends its blend shapes to Unity's "Face"
 * (AddBlendTask), scaled by the weight, and returns them to rest afterwards.
 */
enum class FaceAnimation(private vararg val blends: BlendMono) : Playable {
    // face(WideEyes, 100) holds for the default 2000 ms. In Talking the mouth steps through 60,
    // 10, 60, 10, 50 and 0 with five 150 ms waits, 750 ms in all. Laughing's four 250 ms waits
    // take 1000 ms, and EyebrowsIdle's waits add up to 2100 ms.
    HappySurprise(face(FaceBlendShape.WideEyes, 100), face(FaceBlendShape.SurprisedEyebrows, 100), face(FaceBlendShape.WideOpenMouth, 70)),
    HappyBlush(face(FaceBlendShape.Blush, 100), face(FaceBlendShape.CloseEyes2, 60), face(FaceBlendShape.Mouth1, 60)),
    Unsatisfied(face(FaceBlendShape.FlatLips, 80), face(FaceBlendShape.EyebrowsDown, 60)),
    Angry(face(FaceBlendShape.AngryEyebrows, 100), face(FaceBlendShape.SquareMouth, 70)),
    TeethSmile(face(FaceBlendShape.WMouth, 100), face(FaceBlendShape.EyebrowsUp, 40)),
    Talking(FaceBlendMono(FaceBlendShape.Mouth2, 60, Wait(150), 10, Wait(150), 60, Wait(150), 10, Wait(150), 50, Wait(150), 0)),
    CheekyTounge(face(FaceBlendShape.ToungeCorner, 100), face(FaceBlendShape.Smirk, 60), face(FaceBlendShape.LeftEye, 100, 600)),
    CutelyUnsatisfied(face(FaceBlendShape.TinyMouth, 80), face(FaceBlendShape.SadEyebrows, 50), face(FaceBlendShape.Blush, 40)),
    Laughing(face(FaceBlendShape.CloseEyes, 100), FaceBlendMono(FaceBlendShape.WideOpenMouth, 90, Wait(250), 50, Wait(250), 90, Wait(250), 50, Wait(250), 0)),
    HappyClosedEyes(face(FaceBlendShape.CloseEyes3, 100), face(FaceBlendShape.Mouth1, 70)),
    Confused(face(FaceBlendShape.DimpleEyebrows, 100), face(FaceBlendShape.LoweLipUp, 60), face(FaceBlendShape.LookLeft, 50)),
    Fear(face(FaceBlendShape.WideEyes, 100), face(FaceBlendShape.SadEyebrows, 100), face(FaceBlendShape.TriangleMouth, 70)),
    Wink(face(FaceBlendShape.LeftEye, 100, 400), face(FaceBlendShape.Smirk, 60, 800)),
    ShockBLush(face(FaceBlendShape.WideEyes, 100), face(FaceBlendShape.Blush, 100), face(FaceBlendShape.TinyMouth, 80)),
    SatisfiedWithEyesClosed(face(FaceBlendShape.CloseEyes, 100), face(FaceBlendShape.Mouth1, 50)),
    EyesWanderAround(face(FaceBlendShape.LookLeft, 100, 700), FaceBlendMono(FaceBlendShape.LookRight, Wait(700), 100, Wait(700), 0)),
    SeriousUnsatisfied(face(FaceBlendShape.AngryEyebrows, 50), face(FaceBlendShape.FlatLips, 100), face(FaceBlendShape.HalfEyes, 40)),
    SurprisedWithHearts(face(FaceBlendShape.HeartEyes, 100), face(FaceBlendShape.SurprisedEyebrows, 80), face(FaceBlendShape.WideOpenMouth, 50)),
    EyebrowsIdle(FaceBlendMono(FaceBlendShape.EyebrowsUp, 60, Wait(300), 0, Wait(1500), 60, Wait(300), 0));

    // Every blend of an entry gets the same weight, so one weight value sets the strength of the
    // whole reaction.
    override fun play(weight: Double) {
        blends.forEach { it.play(weight) }
    }
}
