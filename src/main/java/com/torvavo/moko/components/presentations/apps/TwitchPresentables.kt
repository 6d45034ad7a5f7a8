/*
 * Supplies the character's reactions when the Twitch app triggers it. `presentation` builds a new
 * `MessageTemplate` for the current user on each event and emits one of its presentables at
 * random. Inside the template, `generic` assembles three branching dialogs. In each dialog, every
 * reply option maps to the character's next line or to a nested dialog. Several branches run
 * blocks that adjust `CharacterType` traits, and one branch schedules a `HideMoko` command.
 */
package com.torvavo.moko.components.presentations.apps

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Handler
import com.torvavo.moko.Clock
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.appusage.AppUsageStats
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.user.User
import io.reactivex.Maybe

/**
 * Registers the Twitch package name and the value 22 with `AppTriggerable`.
 */
object TwitchPresentables : AppTriggerable(
    AppPackage.twitch.packageName,
    22
) {
    /**
     * Each call creates a fresh anonymous template, so the service lookup and usage query in its
     * initializers run again on every call.
     */
    fun messagesTemplate(context: Context, user: User): MessageTemplate = object : MessageTemplate(user) {
            val manager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // Twitch usage measured from 24 hours before `Clock.now()` up to the query.
            val usedFor =
                AppUsageStats.getUsageFor(manager, AppPackage.twitch.packageName, Clock.now().minusHours(24))

            // In each `withAnyDialog`, the first argument is the character's opening line, and
            // each `reply to response` pair is an option the user can pick; a response may itself
            // be a nested dialog.
            override fun generic(): List<Any?> {
                val noGreetingDialog = withAnyDialog(
                    "I also should start streaming...",
                    "What games?" to withAnyDialog(
                        "I dunno... maybe... Apex Legends or LoL.. #leage_of_legends",
                        "I would watch!" to withAnyDialog(
                            animatedWith(
                                "I'd get nervous if you watched me!",
                                BodyAnimation.DISAPPROVING,
                                FaceAnimation.Laughing
                            ),
                            "Why?" to "Haha, AI also get nervous!"
                        )
                    ),
                    "IRL?" to withAnyDialog(
                        "How can I? I am AI! #anime_cry",
                        "Oh yeah... right..." to
                            animatedWith(
                                "Bakakaka",
                                BodyAnimation.ANNOYED,
                                FaceAnimation.CutelyUnsatisfied
                            ).with {
                                // This block is attached to the "Bakakaka" response and passes
                                // 0.03 to `ADVENTURE.mutate`.
                                CharacterType.ADVENTURE.mutate(0.03)
                            }
                    )
                )

                // The opening line has its own `.with` block, separate from the blocks on the
                // responses below it.
                val dayDialog = withAnyDialog(
                    with("Oh, what are you gonna watch?") {
                        CharacterType.ADVENTURE.mutate(0.03)
                    },
                    "A game" to animatedWith("Oh! Okay, I will be here and watch, okay?", BodyAnimation.SITTING_DOWN, FaceAnimation.TeethSmile).with { CharacterType.HAPPINESS.mutate(0.03) },
                    "Some IRL" to withAnyDialog(
                        animatedWith("I also want! I will be here with you!", BodyAnimation.SITTING_DOWN, FaceAnimation.HappyClosedEyes).with { CharacterType.HAPPINESS.mutate(0.03) },
                        "Thanks" to "I am here for you"
                    )
                )

                // The greeting line includes `user.name`, so the text is fixed when `generic`
                // runs.
                val sleepy = withAnyDialog(
                    animatedWith(
                        "Twitch? I think it's time to go to sleep, ${user.name}...",
                        BodyAnimation.BORED, FaceAnimation.SatisfiedWithEyesClosed
                    ).with { CharacterType.HAPPINESS.mutate(0.02) },
                    "Not sleepy" to animatedWith("Fine, I will stay with you for a bit", BodyAnimation.SITTING_DOWN).with { CharacterType.ADVENTURE.mutate(0.02) },
                    "Go away" to animatedWith("Why are you like that?", BodyAnimation.DISAPPROVING, FaceAnimation.Angry).with {
                        // This is the only branch here that passes a negative amount and schedules
                        // a command. The no-argument `Handler()` binds to the calling thread's
                        // `Looper`, and the post delay is 2000 ms.
                        CharacterType.AFFECTION.mutate(-0.02)
                        // Hide the character shortly after the reaction is shown
                        Handler().postDelayed({ MokoCommands.emit(HideMoko()) }, 2000)
                    },
                    "Just a bit" to animatedWith("Okay :) I'll spend time for you", BodyAnimation.SITTING_DOWN).with { CharacterType.AFFECTION.mutate(0.02) }
                )

                // Returns the three dialogs in the order they are built.
                return listOfNotNull(
                    noGreetingDialog,
                    dayDialog,
                    sleepy
                )
            }
        }

    /**
     * `Maybe.just` always emits exactly one value, never empty. `random()` throws if
     * `presentables` is empty.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) =
        Maybe.just(messagesTemplate(coreContext.context, user).presentables.random())
}
