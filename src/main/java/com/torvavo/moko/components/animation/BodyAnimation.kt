package com.torvavo.moko.components.animation

import android.util.Log
import com.unity3d.player.UnityPlayer

/**
 * Each unityState is the Unity state name sent with Animate to GirlObj and must match that text exactly as
 * written.
 */
enum class BodyAnimation (val unityState: String): Playable {
    ENTRANCE_SUB("Entrance Substate"),
    SHOULDER_RUB("Shoulder Rub"),
    IDLE_SUB("Idle Substate"),
    BLOW_A_KISS("Blow a Kiss"),
    ANGRY("Angry"),
    ARM_GUESTURE("Arm Guesture"),
    HIPHOP("HipHop"),
    CHICKEN_DANCE("Chicken Dance"),
    CLAPPING("Clapping"),
    CRAZY_GUESTURE("Crazy Guesture"),
    CRYING("Crying"),
    DISAPPROVING("Disapproving"),
    BORED("Bored"),
    EXCITEMENT("Excitement"),
    HEAD_NOD("Head Nod"),
    I_AM_JUST_SAYING("Im Just Saying"),
    JUMPING_JACKS("Jumping Jacks"),
    JUMP_KICK("JumpKick"),
    LAUGHING("Laughing"),
    LOOK_ITSELF("Look Itself"),
    LOOKING_BEHIND("Looking Behind"),
    LOSER("Loser"),
    MACARENA("Macarena"),
    NERVOUS("Nervous"),
    HAPPY("Happy"),
    NO_NO_NO("NoNoNo"),
    PLANT_A_PLANT("Plant a Plant"),
    POINTING_BEHIND("Pointing Behind"),
    PRAYING("Praying"),
    PUNCH("Punch"),
    SAD_GOODBYE("Sad Goodbye"),
    SEARCHING_POCKETS("Searching Pockets"),
    SPIN("Spin"),
    THANKFUL("Thankful"),
    THREATENING("Threatening"),
    TOUCHING_SCREEN("Touching Screen"),
    VICTORY("Victory"),
    WARMING_UP("Warming Up"),
    WAVING("Waving"),
    WHATEVER("Whatever Guesture"),
    LANDING("Landing"),
    JUMP_DOWN("Jump Down"),
    FINDING("Finding"),
    DANCING("Dancing"),
    GETTING_UP("Getting Up"),
    HAPPY_WALK("Happy Walk"),
    JOGGING("Jogging"),
    LOOP_TEXTING("Texting"),
    LOOP_SAD_IDLE("Sad Idle"),
    LOOP_TALKING("Talking"),
    TEETER("Teeter"),
    LOOP_HANGING("Hanging Idle"),
    HANGING_2("Hang_001"),
    ANNOYED("Annoyed"),
    SITTING_DOWN("SittingDown"),
    STANDING_UP("StandUp"),
    SHY("Shy");

    /**
     * Sends at once, with no delay. The enum name is logged while unityState is what Unity receives.
     */
    override fun play(weight: Double) {
        Log.d("Overlay", "Animate $name")
        UnityPlayer.UnitySendMessage("GirlObj", "Animate", unityState)
    }

    /**
     * Shorthand that builds a chain of two body animations, with this one playing first.
     */
    infix fun then(next: BodyAnimation) : MokoAnimationChain {
        return MokoAnimation(this).then(MokoAnimation(next))
    }

    /**
     * Returns the Unity name, so string templates and toString callers get unityState, not the enum
     * constant name.
     */
    override fun toString(): String {
        return unityState
    }
}
