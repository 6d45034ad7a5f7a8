/*
 * Maps chat text to character reactions. Each filter pairs a list of emoji or words with a
 * MokoAnimation, and by picks one animation at random from the filters whose keywords appear in a
 * message. statsBy uses three keyword groups built from those filters to emit at most one
 * character stat change per message onto Command.userMutationQueue. Those changes are throttled by
 * expiry times stored in the "latching" shared preferences. All matching is a case-insensitive
 * substring test, so a keyword such as "rude" also hits inside a longer word.
 */
package com.torvavo.moko.android.components.chat

import android.content.Context
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.events.CharacterMutationEvent
import java.util.concurrent.TimeUnit
import kotlin.random.Random

object ChatReactor {
    /**
     * The pair's first element is the keyword list and the second is the animation. Each time the
     * with block runs, it rolls a fresh random number and yields the SuperEvilDeath effect when
     * the roll is below 0.4, so on about 40% of runs.
     */
    val angryFilter =
        listOf("😡", "😠", "🤬", "😤", "rude") to MokoAnimation(
            BodyAnimation.ANGRY,
            FaceAnimation.Angry
        ).with {
            if (Random.nextFloat() < 0.4f)
                FX(FX.Effect.SuperEvilDeath, FX.Position.Above)
        }

    val lovelyFilter =
        listOf("😘", "😍", "🥰", "😻") to MokoAnimation(
            BodyAnimation.BLOW_A_KISS,
            FaceAnimation.SatisfiedWithEyesClosed
        ).with {
            if (Random.nextFloat() < 0.4f)
                FX(FX.Effect.HeartPoof, FX.Position.Above)
        }

    val glad =
        listOf("😊", "😚", "😙", "😌") to MokoAnimation(
            BodyAnimation.HEAD_NOD,
            FaceAnimation.SatisfiedWithEyesClosed
        )

    val laughing =
        listOf("🤣", "😂") to MokoAnimation(
            BodyAnimation.LAUGHING,
            FaceAnimation.HappyClosedEyes
        )

    /**
     * Face-only reaction, built with MokoAnimation.of from a single face animation and no body
     * animation.
     */
    val shyCute =
        listOf("🤭") to MokoAnimation.of(
            FaceAnimation.HappyBlush
        )

    val shyShock =
        listOf("😳") to MokoAnimation(
            BodyAnimation.PUNCH,
            FaceAnimation.ShockBLush
        ).with {
            // Same pattern as the other with blocks, with a lower chance: the effect appears when
            // the roll is below 0.3.
            if (Random.nextFloat() < 0.3f)
                FX(FX.Effect.SuperEvilDeath, FX.Position.Above)
        }

    /**
     * Private filters are reachable only through all, like the public ones.
     */
    private val crying =
        listOf("😭", "😢") to MokoAnimation(
            BodyAnimation.CRYING,
            FaceAnimation.Unsatisfied
        ).with {
            if (Random.nextFloat() < 0.3f)
                FX(FX.Effect.BlowingLeaves, FX.Position.FrontMiddle)
        }

    private val poop =
        listOf("💩", "🥴") to MokoAnimation(
            BodyAnimation.CHICKEN_DANCE,
            FaceAnimation.HappySurprise
        )

    private val excited =
        listOf("🤩") to MokoAnimation(
            BodyAnimation.EXCITEMENT,
            FaceAnimation.HappySurprise
        ).with {
            if (Random.nextFloat() < 0.3f)
                FX(FX.Effect.SparkleWhite, FX.Position.Above)
        }

    val sad =
        listOf("😔", "😓", "😣", "🙁", "😿") to MokoAnimation(
            BodyAnimation.ANNOYED,
            FaceAnimation.Unsatisfied
        ).with {
            if (Random.nextFloat() < 0.3f)
                FX(FX.Effect.BlowingLeaves, FX.Position.FrontMiddle)
        }

    private val lazyLaugh =
        listOf("😅") to MokoAnimation.of(
            FaceAnimation.CheekyTounge
        )

    private val pokerFace =
        listOf("😒", "🤨") to MokoAnimation(
            BodyAnimation.WHATEVER,
            FaceAnimation.Unsatisfied
        )

    private val partyFace =
        listOf("🥳") to MokoAnimation(
            BodyAnimation.DANCING,
            FaceAnimation.HappyBlush
        )

    /**
     * Order does not matter here, because by filters the whole list and then picks at random. A
     * filter left out of this list is never matched by by; each of the thirteen filters declared
     * above is included.
     */
    val all = listOf(
        sad,
        excited,
        poop,
        crying,
        shyCute,
        shyShock,
        laughing,
        glad,
        lovelyFilter,
        angryFilter,
        lazyLaugh,
        pokerFace,
        partyFace
    )

    /**
     * Keyword groups used by statsBy. lovely adds the words cute and happy, so "so happy" counts
     * as lovely, not happy, and raises affection.
     */
    val lovely = lovelyFilter.first + listOf("cute", "happy")
    val bad = angryFilter.first
    /**
     * happy combines the laughing, glad and excited keywords.
     */
    val happy = laughing.first + glad.first + excited.first


    /**
     * Keeps every filter with at least one keyword found in the message text, ignoring case, then
     * lets the random extension choose one. For "😂😭", both laughing and crying match and either
     * may be returned. The result is nullable, so callers must handle getting no reaction.
     */
    fun by(message: ChatAdapter.ChatMessage): MokoAnimation? {
        return all.filter { a -> a.first.any { message.message.contains(it, true) } }
            .random()?.second
    }

    /**
     * Same matching as the ChatMessage overload, applied to a plain string.
     */
    fun by(message: String): MokoAnimation? {
        return all.filter { a -> a.first.any { message.contains(it, true) } }
            .random()?.second

    }

    // Each mood affects the character at most once per latching period kept in preferences.
    fun statsBy(context: Context, message: ChatAdapter.ChatMessage) {
        // The else-if chain checks lovely, then bad, then happy. A message holding both 😍 and 😡
        // therefore changes only affection, and the angry latch is left untouched.
        if (lovely.any { message.message.contains(it, true) }) {
            val latches = context.getSharedPreferences("latching", Context.MODE_PRIVATE)
            // The stored value is an expiry time in milliseconds, and a missing key reads as 0, so
            // the first match passes. Example: a lovely message at 10:00 stores 16:00, and lovely
            // messages before 16:00 then emit nothing.
            if (latches.getLong("chatStatsLovely", 0) < Clock.now().millis) {
                // The latch is written before the event is emitted; apply saves the preference
                // asynchronously.
                latches.edit()
                    .putLong("chatStatsLovely", Clock.now().millis + TimeUnit.HOURS.toMillis(6))
                    .apply()
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(CharacterType.AFFECTION, 0.02)
                )
            }
        } else if (bad.any { message.message.contains(it, true) }) {
            val latches = context.getSharedPreferences("latching", Context.MODE_PRIVATE)
            if (latches.getLong("chatStatsAngry", 0) < Clock.now().millis) {
                latches.edit()
                    .putLong("chatStatsAngry", Clock.now().millis + TimeUnit.HOURS.toMillis(6))
                    .apply()
                // Angry messages lower happiness by 0.04, twice the size of the positive changes.
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(CharacterType.HAPPINESS, -0.04)
                )
            }
        } else if (happy.any { message.message.contains(it, true) }) {
            val latches = context.getSharedPreferences("latching", Context.MODE_PRIVATE)
            if (latches.getLong("chatStatsHappy", 0) < Clock.now().millis) {
                // The happy latch lasts 8 hours, longer than the 6 hours used for lovely and
                // angry.
                latches.edit()
                    .putLong("chatStatsHappy", Clock.now().millis + TimeUnit.HOURS.toMillis(8))
                    .apply()
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(CharacterType.HAPPINESS, 0.02)
                )
            }
        }

    }
}
