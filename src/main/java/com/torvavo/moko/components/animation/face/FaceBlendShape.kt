/*
 * Names the face blend shapes, which are handed to FaceBlendMono as its BlendShape;
 * FaceExpressionController does this with Weight. Each entry's toString gives its shapeName when
 * one is set and the enum name otherwise, so two entries can render the same text.
 */
package com.torvavo.moko.components.animation.face

/** When given, [shapeName] replaces the enum name in [toString]. */
enum class FaceBlendShape(val shapeName: String? = null): BlendShape {
    CloseEyes,
    CloseEyes3,
    CloseEyes2,
    LeftEye,
    RightEye,
    WideEyes,
    CircleEyes,

    Mouth1,
    Mouth2,
    Inner,
    Sad,
    LookDown,
    Mouth7,
    HalfEyes,

    TinyMouth("Mouth3"),

    Mouth5,
    Mouth6,
    Wide,
    Mouth9,
    Mouth10,

    /**
     * WideOpenMouth renders as "Mouth6", the same text as the Mouth6 entry; FlatLips, LoweLipUp
     * and SquareMouth match Mouth7, Mouth9 and Mouth10 in the same way.
     */
    WideOpenMouth("Mouth6"),
    FlatLips("Mouth7"),
    TriangleMouth("Mouth8"),
    LoweLipUp("Mouth9"),
    SquareMouth("Mouth10"),
    Mouth11("Mouth11"),
    WMouth("W"),
    WOpenMouth("W2"),
    Mouth12("Mouth12"),


    Tounge2("Tounge2"),
    ToungeUp("Tounge"),
    ToungeCorner("Tounge3"),

    SadLips("Sad"),

    StarsEyes("Stars"),
    HeartEyes("Heart"),
    SmallEyes("SmallEyes"),
    LookDownEyes("LookDown"),
    EyesGone,

    Eyebrows,
    EyebrowsDown,

    SadEyebrows("SadEyebrows"),
    SurprisedEyebrows("SurprisedEyebrows"),
    AngryEyebrows("AngryEyebrows"),
    LookLeft,
    LookRight,
    Smirk,
    DimpleEyebrows,
    Weight,
    Blush,
    EyebrowsUp("EyebrowsUp")

    ;

    override fun toString(): String = shapeName ?: name
}
