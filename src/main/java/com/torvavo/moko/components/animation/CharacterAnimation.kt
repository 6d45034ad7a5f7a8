/*
 * Names GirlObj animation states as string constants. Its invoke builds Animation objects that
 * target GirlObj with a given state, for use with play or AnimationSet.
 */
package com.torvavo.moko.components.animation

object CharacterAnimation {
    /**
     * HAPPY is a plain val, not const, so it cannot be used where a compile-time constant is
     * required, such as an annotation argument.
     */
    val HAPPY = "Happy"

    /**
     * Lets callers write CharacterAnimation(CharacterAnimation.WAVING). The id is passed through
     * unchecked, and the returned Animation has no delay or textures until with-methods are
     * chained.
     */
    operator fun invoke(animationId: String): Animation {
        return Animation(animationId, "GirlObj")
    }

    /**
     * These values equal BodyAnimation.unityState for the same name, since both are sent as the Animate
     * parameter to GirlObj.
     */
    const val ENTRANCE_SUB = "Entrance Substate"

    const val BLOW_A_KISS = "Blow a Kiss"

    const val ANGRY = "Angry"

    const val ARM_GUESTURE = "Arm Guesture"

    const val HIPHOP = "HipHop"

    const val CHICKEN_DANCE = "Chicken Dance"

    const val CLAPPING = "Clapping"

    const val CRAZY_GUESTURE = "Crazy Guesture"

    const val CRYING = "Crying"

    const val DISAPPROVING = "Disapproving"

    const val EXCITEMENT = "Excitement"

    const val HEAD_NOD = "Head Nod"

    const val I_AM_JUST_SAYING = "Im Just Saying"

    const val JUMPING_JACKS = "Jumping Jacks"

    const val JUMP_KICK = "JumpKick"

    const val LAUGHING = "Laughing"

    const val LOOK_ITSELF = "Look Itself"

    const val LOOKING_BEHIND = "Looking Behind"

    const val LOSER = "Loser"

    const val MACARENA = "Macarena"

    const val NERVOUS = "Nervous"

    const val NO_NO_NO = "NoNoNo"

    const val PLANT_A_PLANT = "Plant a Plant"

    const val POINTING_BEHIND = "Pointing Behind"

    const val PRAYING = "Praying"

    const val PUNCH = "Punch"

    const val SAD_GOODBYE = "Sad Goodbye"

    const val SEARCHING_POCKETS = "Searching Pockets"

    const val SPIN = "Spin"

    const val THANKFUL = "Thankful"

    const val THREATENING = "Threatening"

    const val TOUCHING_SCREEN = "Touching Screen"

    const val VICTORY = "Victory"

    const val WARMING_UP = "Warming Up"

    const val WAVING = "Waving"

    const val WHATEVER = "Whatever Guesture"

    const val LANDING = "Landing"

    const val JUMP_DOWN = "Jump Down"

    const val FINDING = "Finding"

    const val DANCING = "Dancing"

    const val GETTING_UP = "Getting Up"

    const val HAPPY_WALK = "Happy Walk"

    const val JOGGING = "Jogging"

    /**
     * Loop names map to Unity states without the LOOP_ prefix; for example, LOOP_TEXTING sends
     * Texting.
     */
    const val LOOP_TEXTING = "Texting"

    const val LOOP_SAD_IDLE = "Sad Idle"

    const val LOOP_TALKING = "Talking"

    const val LOOP_HANGING = "Hanging Idle"
}
