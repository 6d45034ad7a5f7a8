/*
 * Turns user events into on-screen feedback. A single handle entry point matches the event type,
 * and each private routine fires FX effects, floating stat labels or character animations. The
 * batch and level-up routines defer their work with Handler().postDelayed, so they must be called
 * on a thread that has a Looper. The other routines act at once. Stat labels show fractional
 * amounts scaled by 100, so 0.15 becomes "+ 15".
 */
package com.torvavo.moko.android.components.stats

import android.os.Handler
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.user.events.CharacterMutationBatch
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.HairCutEvent
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.events.SiloTransferEvent
import com.torvavo.moko.user.events.UserEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.torvavo.moko.user.leveling.LevelMutationEvent

object StatsVisualHandler {

    fun handle(userEvent: UserEvent) {
        // The when is a statement, so it need not cover every UserEvent, and unmatched events
        // produce no visuals.
        when (userEvent) {
            is ExperiencePointsMutationEvent -> experiencePointsVisual(userEvent)
            is CharacterMutationEvent -> characterMutationVisuals(userEvent)
            is CharacterMutationBatch -> characterMutationBatchVisuals(userEvent)
            is LevelMutationEvent -> levelUpVisuals()
            is EnergyMutationEvent -> energyVisuals(userEvent)
            is SiloTransferEvent -> siloVisuals(userEvent)


            // EFFECT
            is HairCutEvent -> hairVisuals(userEvent)
        }
    }

    //---------------------------------------------------------------------------------------------- STATS
    private fun characterMutationBatchVisuals(userEvent: CharacterMutationBatch) {

        //all at once effect
        FX(FX.Effect.StarExplosionOrange, FX.Position.Above)

        // Each label waits 500 ms plus 800 ms per index, so three mutations appear at 500, 1300
        // and 2100 ms, after the star explosion that fires at once.
        userEvent.mutations.forEachIndexed { i, event ->
            Handler().postDelayed(
                    {
                            val boost = if (event.isBoost) "BOOST" else ""
                            val unit = if (event.amount.type == MutationAmountType.PERCENTAGE) "%" else ""
                            // Multiplies by 100 and truncates toward zero, so 0.157 gives 15 and
                            // -0.05 gives -5. Negative values carry their own minus sign, so only
                            // positive ones get a "+", and zero gets no sign.
                            val value = (event.amount.amount * 100).toInt()
                            FX.Stat("${if (event.amount.amount > 0) "+" else ""} $value$unit ${event.characters.name} $boost", event.characters.color)
                    },
                    500L + (i * 800L))
        }
    }

    private fun characterMutationVisuals(userEvent: CharacterMutationEvent) {
        val boost = if (userEvent.isBoost) "BOOST" else ""
        val unit = if (userEvent.amount.type == MutationAmountType.PERCENTAGE) "%" else ""
        // Same formatting as the batch labels but shown at once, so a PERCENTAGE amount of 0.2
        // reads "+ 20%" followed by the character name.
        val value = (userEvent.amount.amount * 100).toInt()
        val sign = if(userEvent.amount.amount > 0) "+" else ""
        FX.Stat("$sign $value$unit ${userEvent.characters.name} $boost", userEvent.characters.color)
    }

    private fun energyVisuals(userEvent: EnergyMutationEvent) {
        // Zero counts as a loss and takes the body-slam branch. Negative amounts print their own
        // minus sign, so only the gain branch adds "+".
        if(userEvent.amount > 0){
            FaceAnimation.HappySurprise.play()
            FX.Stat("+${userEvent.amount} ENERGY", "#29BBEF")
            FX(FX.Effect.ConfettiBlastOrangePurple, FX.Position.Above)
        }else{
            FX.Stat("${userEvent.amount} ENERGY", "#29BBEF")
            FX(FX.Effect.CartoonyBodySlam, FX.Position.Above)
        }
    }

    private fun experiencePointsVisual(userEvent: ExperiencePointsMutationEvent) {
        FX(FX.Effect.StarExplosionOrange, FX.Position.Above)
        FX.Stat("+ ${userEvent.change} EXP", "#00B0FF")
    }

    private fun hairVisuals(userEvent: HairCutEvent){
        MokoAnimation.of(BodyAnimation.SPIN).play()
        FaceAnimation.HappySurprise.play()
        FX(FX.Effect.HeartExplosion, FX.Position.Above)
    }

    private fun levelUpVisuals() {
        Handler().postDelayed(
                {
                    // Runs 3000 ms after the event and first clears every stat label on screen, so
                    // labels still showing at that point vanish before LEVEL UP appears.
                    FX.RemoveAllStats()
                    FX(FX.Effect.MagicSoftMuzzleFire, FX.Position.Front)
                    FX(FX.Effect.SparkleWhite, FX.Position.Above)
                    FX.Stat("LEVEL UP", "#ffffff", 6)
                }
                , 3000)
    }

    private fun siloVisuals(userEvent: SiloTransferEvent) {
        MokoAnimation.of(BodyAnimation.VICTORY).play()
        FaceAnimation.HappySurprise.play()
        // Unlike energyVisuals, the "+" is fixed, and nothing here checks the sign of siloAmount.
        FX.Stat("+${userEvent.siloAmount} ENERGY", "#29BBEF")
        FX(FX.Effect.ConfettiBlastOrangePurple, FX.Position.Above)
    }

}
