/*
 * Chooses a face expression from a user's character stats and the hour of day, then sets the face
 * Weight shape from hungriness. Each ofUser call plays exactly one expression. It then plays one
 * Weight blend whichever branch ran, so Weight is updated even at sleepy time. Each random
 * candidate's intensity comes from the stat that triggered it.
 */
package com.torvavo.moko.components.animation.face

import com.torvavo.moko.Clock
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User

import org.joda.time.DateTime

object FaceExpressionController {
    /**
     * The date defaults to local now, and only its hour of day is read.
     */
    fun ofUser(user: User, date: DateTime = Clock.nowLocal()) {
        // When the hour of day is 1 through 8, only Sleepy plays and none of the random expressions are
        // considered.
        when (date.hourOfDay) {
            in 1..8 -> {
                Log.d("FaceExpression", "Sleepy time is ON")
                FaceExpression.Sleepy.play()
            }
            else -> {
                // Plays one randomly picked expression among those whose condition holds, Glad otherwise
                (listOfNotNull(
                    given({ FaceExpression.Sad.play((1.2 - user.character.happiness.value).coerceAtMost(1.0)) }, user.character.happiness < 0.35),
                    given({ FaceExpression.Happy.play((user.character.happiness.value + 0.2).coerceIn(0.0..1.0)) }, user.character.happiness > 0.55),
                    given({ FaceExpression.CutelyUpset.play((1.0 - user.character.entertainment.value).coerceIn(0.0..1.0)) }, user.character.entertainment < 0.35),
                    given({FaceExpression.LittleSad.play((1.1 - user.character.adventurous.value).coerceIn(0.0..1.0))}, user.character.adventurous < 0.3),
                    given({FaceExpression.NoAffection.play((1.1 - user.character.affection.value).coerceIn(0.0..1.0))}, user.character.affection < 0.3),
                ).random() ?: { FaceExpression.Glad.play() })()
            }
        }

        if (user.character.hungriness > 0.5)
            // Maps hungriness from 0.5..1 onto a weight of 0..1, so 0.75 gives 0.5; at or below
            // 0.5 the weight is reset to 0.
            FaceBlendMono(FaceBlendShape.Weight, (user.character.hungriness.value * 2 - 1) * 1.0).play()
        else
            FaceBlendMono(FaceBlendShape.Weight, 0).play()
    }
}
