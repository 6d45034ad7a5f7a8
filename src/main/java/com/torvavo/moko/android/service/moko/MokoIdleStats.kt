/*
 * Rewards the user for keeping Moko on screen and sends Moko away after half an hour. A 30-minute
 * CountDownTimer ticks every five minutes, and each tick checks that the screen is still active,
 * measures elapsed time and randomly queues either experience points or a small character boost on
 * Command.userMutationQueue. If the timer runs to the end, onFinish queues a leaving action and a
 * farewell line whose attached block hides Moko. start and stop drive that single timer.
 */
package com.torvavo.moko.android.service.moko

import android.os.CountDownTimer
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.components.actions.MokoLeavesScreenAfterTimeout
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.flat
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.random.Random

class MokoIdleStats(private val controller: MokoController) {

    private val timeTracker = object : CountDownTimer(1800000L, 300000L) {
        // These values are in seconds. MIN holds back rewards until five minutes have passed, and
        // MIN and MAX clamp the elapsed time used for the reward curve.
        val MIN = 300L
        val MAX = 3600L

        override fun onFinish() {

            // Entries without a specific reason carry null and fall back to DEFAULT below.
            val farewell = listOf(
                "Time to have a rest!" to MokoLeavesScreenAfterTimeout.LeavingReason.REST,
                "*yawn* I feel sleepy... See you later! \uD83D\uDE09" to MokoLeavesScreenAfterTimeout.LeavingReason.REST,
                "See you later alligator! Going to read a book" to null,
                "Time to watch some funny memes! See you later!" to MokoLeavesScreenAfterTimeout.LeavingReason.MEMES,
                "Cool beans! It's time for me to have a rest \uD83D\uDE1D" to MokoLeavesScreenAfterTimeout.LeavingReason.REST,
                "Oh, I think Siri came to visit me! See you later!" to MokoLeavesScreenAfterTimeout.LeavingReason.SIRI,
                "Okay! Enough pixels for me today! See you later!" to null
            )
                .random()

            // The leaving action is offered before the farewell expression, whose with block hides
            // Moko.
            BootService.actionsStore.offer(
                MokoLeavesScreenAfterTimeout(farewell.second ?: MokoLeavesScreenAfterTimeout.LeavingReason.DEFAULT)
            )
            BootService.presentationEmitter.offer(PresentableExpression.just(farewell.first).with {
                controller.hide()
            })
        }

        override fun onTick(millisUntilFinished: Long) {
            // An inactive screen cancels the whole timer, and since cancel() skips onFinish, Moko
            // does not say farewell in this case.
            if (!controller.isScreenActive().flat()) {
                Logger.w("Screen is not active, cancelling onScreen rewards")
                this.cancel()
                return
            }
            // Elapsed time is the 30-minute total minus what remains, e.g. 1,500,000 ms left gives
            // 300 s.
            val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(30 * 60 * 1000L - millisUntilFinished)
            Logger.d("Total seconds $totalSeconds")

            if (totalSeconds >= MIN) {
                val timeString = when {
                    MIN <= totalSeconds && 3600 >= totalSeconds -> "${TimeUnit.SECONDS.toMinutes(totalSeconds).absoluteValue} minutes"
                    else -> {
                        val hours = floor(totalSeconds / 3600.0)
                        val minutes = abs((totalSeconds - hours * 60 * 60) / 60)
                        Logger.d(hours)
                        Logger.d(minutes)
                        val minutesText = String.format("%02d", minutes)
                        "$hours:$minutesText hours"
                    }
                }
                // The multiplier follows a quadratic curve of elapsed time. For example, 900 s
                // gives (900/3600)^2 = 0.0625 and 1800 s gives 0.25, and the timer's 30-minute
                // span keeps it at or below 0.25.
                val timeMultiplier = (totalSeconds.coerceIn(MIN, MAX).toDouble() / MAX).pow(2)

                // Random.nextDouble() is in [0, 1), giving about 30% XP, 30% happiness, 10%
                // affection and 10% fun, while values of 0.8 or more grant nothing. A boundary
                // value such as 0.3 goes to the first matching range.
                when (Random.nextDouble()) {
                    in 0.0..0.3 -> {
                        // For example, 300 s gives round(0.083) + 1 = 1 XP, and 1800 s gives
                        // round(3.0) + 1 = 4 XP.
                        val reward = (timeMultiplier * 12).roundToInt() + 1
                        Command.userMutationQueue.emit(
                            ExperiencePointsMutationEvent(
                                reward,
                                ExperiencePointsMutationEvent.MutationSource.TIME_VISIBLE_REWARD
                            )
                        )

                        FX.Stat(
                            "$timeString",
                            "#ffffff"
                        )
                    }
                    in 0.3..0.6 -> {
                        Command.userMutationQueue.emit(
                            CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.01f))
                        )
                        FX.Stat(
                            "Moko is happier",
                            "#ffffff"
                        )
                    }
                    in 0.6..0.7 -> {
                        Command.userMutationQueue.emit(
                            CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.01f))
                        )
                    }
                    in 0.7..0.8 -> {
                        Command.userMutationQueue.emit(
                            CharacterMutationEvent(CharacterType.FUN, MutationAmount(0.01f))
                        )
                    }
                }
            }
        }
    }

    fun start(): CountDownTimer {

        timeTracker.start()
        return timeTracker
    }

    fun stop() {
        timeTracker.cancel()
    }
}
