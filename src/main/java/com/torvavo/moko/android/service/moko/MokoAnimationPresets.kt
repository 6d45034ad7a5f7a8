/*
 * Chooses the body animation Moko plays on entrance from the user's character stats, and a random
 * one on exit. entranceAnimationFrom builds a candidate list in which each given(...) entry ties
 * an animation to a threshold test on one of happiness, hungriness, entertainment, affection or
 * adventurous. It then picks one entry uniformly and wraps it in a MokoAnimation, while
 * exitAnimation draws from a fixed three-item list and returns the bare BodyAnimation.
 */
package com.torvavo.moko.android.service.moko

import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

object MokoAnimationPresets {
    fun entranceAnimationFrom(user: User): MokoAnimation {
        // listOfNotNull drops every given(...) entry that comes out null, so only the kept entries
        // compete. Repeats add weight: BORED has four entries, so with all four kept it is four
        // times as likely as an animation listed once. The tests are strict, so a happiness of
        // exactly 0.3 does not meet happiness < 0.3.
        val animation = listOfNotNull(
            given(BodyAnimation.CRYING, user.character.happiness < 0.3),
            given(BodyAnimation.ANGRY, user.character.hungriness < 0.4),
            given(BodyAnimation.ANNOYED, user.character.entertainment < 0.4),
            given(BodyAnimation.WHATEVER, user.character.entertainment < 0.32),
            given(BodyAnimation.NERVOUS, user.character.hungriness < 0.25),
            given(BodyAnimation.BORED, user.character.happiness < 0.4),
            given(BodyAnimation.BORED, user.character.entertainment < 0.4),
            given(BodyAnimation.DISAPPROVING, user.character.affection < 0.3),
            given(BodyAnimation.ARM_GUESTURE, user.character.adventurous < 0.25),
            given(BodyAnimation.JUMP_KICK, user.character.happiness < 0.25),
            given(BodyAnimation.PRAYING, user.character.hungriness < 0.20),
            given(BodyAnimation.LOOP_SAD_IDLE, user.character.happiness < 0.3),
            given(BodyAnimation.LOOP_SAD_IDLE, user.character.affection < 0.3),
            given(BodyAnimation.SEARCHING_POCKETS, user.character.hungriness < 0.3),
            given(BodyAnimation.BORED, user.character.entertainment < 0.4),
            given(BodyAnimation.CRYING, user.character.hungriness < 0.3),
            given(BodyAnimation.ANGRY, user.character.happiness < 0.4),
            given(BodyAnimation.BLOW_A_KISS, user.character.affection > 0.8),
            given(BodyAnimation.EXCITEMENT, user.character.affection > 0.7),
            given(BodyAnimation.EXCITEMENT, user.character.happiness > 0.7),
            given(BodyAnimation.HAPPY, user.character.happiness > 0.6),
            given(BodyAnimation.CHICKEN_DANCE, user.character.entertainment > 0.8),
            given(BodyAnimation.CLAPPING, user.character.adventurous > 0.6),
            given(BodyAnimation.LAUGHING, user.character.happiness > 0.6),
            given(BodyAnimation.PUNCH, user.character.affection < 0.23),
            given(BodyAnimation.LOSER, user.character.affection < 0.3),
            given(BodyAnimation.ANNOYED, user.character.affection < 0.3),
            given(BodyAnimation.WAVING, user.character.affection > 0.55),
            given(BodyAnimation.SITTING_DOWN, user.character.entertainment < 0.3),
            given(BodyAnimation.CRYING, user.character.happiness < 0.3),
            given(BodyAnimation.MACARENA, user.character.happiness > 0.8),
            given(BodyAnimation.THREATENING, user.character.happiness < 0.2),
            given(BodyAnimation.NO_NO_NO, user.character.affection < 0.2),
            given(BodyAnimation.SPIN, user.character.affection > 0.6),
            given(BodyAnimation.TOUCHING_SCREEN, user.character.affection > 0.5),
            given(BodyAnimation.BORED, user.character.adventurous < 0.32),
            given(BodyAnimation.LOOP_TEXTING, user.character.adventurous < 0.25),

            BodyAnimation.WAVING,
            BodyAnimation.JUMPING_JACKS,
            BodyAnimation.ENTRANCE_SUB
        )
            .random()

        // The three unconditional entries at the end guarantee the list is never empty, so
        // random() cannot throw even when no stat test passes. WAVING can therefore appear twice
        // in the list.
        return MokoAnimation.of(animation)
    }

    fun exitAnimation(): BodyAnimation {
        // Each of the three goodbyes is equally likely, and the user's state plays no part.
        return listOf(
            BodyAnimation.SAD_GOODBYE,
            BodyAnimation.WAVING,
            BodyAnimation.HEAD_NOD
        ).random()
    }
}
