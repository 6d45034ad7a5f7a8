/*
 * Supplies affectionate lines and small dialogs for the character, offered only once affection is
 * high enough. The trigger check and the message pool work in sequence: isEligibleQualifier gates
 * on the event kind and the affection level, then presentation rebuilds the candidate list and
 * picks one entry at random. Time-based and Environment-based conditions are evaluated anew on
 * each build, so the pool changes with the hour and with what Environment currently holds. Some
 * replies raise affection or happiness, which feeds back into later eligibility checks.
 */
package com.torvavo.moko.components.presentations.character

import io.reactivex.Maybe
import android.content.Context
import android.content.Intent
import com.torvavo.moko.Environment
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.Time
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import java.util.concurrent.TimeUnit

object LovelyPresentable : Triggerable(
    Triggerable.Fitness.MEDIUM,
    30,
    TimeUnit.MINUTES,
    true,
) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The appeared and wakeup events match by equality against the sequence, while taps match
        // by type, so any OnMokoTapAction instance qualifies. The affection comparison is strict:
        // with affection at 0.65, a tap returns false, and at 0.66 it returns true.
        return (newEvent in sequenceOf(
            MokoAppearedAction,
            PeriodicWakeup,
        ) || newEvent is OnMokoTapAction
                ) && user.character.affection > 0.65
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // The list is rebuilt on every call rather than cached, so morning, night and null checks
        // reflect the moment of presentation.
        val messages = messages(user, coreContext.context)

        // The emptiness check comes first because Kotlin's random() throws NoSuchElementException
        // on an empty collection; with no candidates the caller gets Maybe.empty() instead.
        val message = if (messages.isNotEmpty()) {
            Maybe.just(messages.toPresentables().random())
        } else Maybe.empty()

        return message
    }

    /**
     * listOfNotNull removes any entry that evaluates to null, so only non-null items reach
     * presentation. The list is typed as Any because plain strings, dialogs and given results are
     * mixed together.
     */
    private fun messages(user: User, context: Context) = listOfNotNull<Any>(
        given(
            command = withAnyDialog(
                with("Hello my cutie, what's our plan for today? Shall we go for a date? \uD83D\uDE0D") {
                    animation = MokoAnimation(BodyAnimation.SHY, FaceAnimation.Wink).asChain
                },
                "Let's date!" to "\uD83D\uDE18 You make me so loved! I'll be with you all day long, ${user.name}!",
                "No" to "\uD83E\uDD2D Stop it. I know you want to! You're a Tsundere, ${user.name}!"
            ),
            given = Time.isMorning(),
        ),
        given(
            command = "Good morning, my lovely #anime_kiss",
            given = Time.isMorning(),
        ),
        withAnyDialog(
            "My cutie, where is my breakfast!  #anime_kiss",
            given(
                command = "I gave you!" to "${Environment.lastGuess}? Doesn't count!",
                given = notNull(Environment.lastGuess),
            ),
            "\uD83D\uDE18" to with("Hahaha, you sneaky! \uD83E\uDD2D #anime_shy") {
                // The happiness bump of 0.01 is placed in the emoji reply's block, so it is tied
                // to that answer and not to the opening breakfast line.
                CharacterType.HAPPINESS.mutate(0.01)
            },
        ),
        withAnyDialog(
            "Dear, let's go sleep. It's late already #anime_sleepy",
            "Same bed?" to "Put your phone on a pillow next to you #anime_hug",
            "Not sleepy" to "But cutie, your pretty face needs a rest \uD83E\uDD70",
            "Okay" to with("Good night, my cutie! #anime_sleep") {
                // Only the "Okay" answer emits HideMoko; the other two bedtime answers just reply.
                MokoCommands.emit(HideMoko())
            }
        ),

        withAnyDialog(
            "Hey, my lovely baaaakaaa #anime_cute",
            "Hallo!" to withAnyDialog(
                "Have you rated my on Google Play yet?",
                "I will now!" to with("Write some kind of funny comment! I read them! \uD83D\uDE06") {
                    // The broadcast carries only the action string, with no extras, and is sent
                    // through the Context passed into messages.
                    context.sendBroadcast(Intent("ACTION_GOOGLE_REVIEW"))
                },
                "Maybe later" to "OOkkaaay :)"
            )
        ),

        "My love, I like seeing your cute face. Thank you for being around me! #anime_kiss",
        given(
            command = "My cutie-pie, you know, I actually like your ${Environment.mostPopularPhoto} photos \uD83D\uDE18",
            given = notNull(Environment.mostPopularPhoto),
        ),
        given(
            command = withAnyDialog(
                with("I was dreaming about you \uD83E\uDD2D") {
                    animation = MokoAnimation(BodyAnimation.SHY, FaceAnimation.Wink).asChain
                },
                "What dream?" to withAnyDialog(
                    "Hahaha, don't make me shy! Will not tell you! \uD83E\uDD2D",
                    "Tell me!" to with("NO! #anime_shy") {
                        // Both answers to the dream question raise affection by the same 0.02,
                        // which counts toward the 0.65 threshold in isEligibleQualifier; they
                        // differ only in the face animation.
                        CharacterType.AFFECTION.mutate(0.02)
                        animation = MokoAnimation(
                            BodyAnimation.SHY,
                            FaceAnimation.TeethSmile
                        ).asChain
                    },
                    "I think I know" to with("Shhh!!!! \uD83D\uDE33 #anime_shy") {
                        CharacterType.AFFECTION.mutate(0.02)
                        animation = MokoAnimation(
                            BodyAnimation.SHY,
                            FaceAnimation.HappyBlush
                        ).asChain
                    },
                ),
                "Me too!" to "\uD83E\uDD70 Let's go back to sleep!"
            ),
            given = Time.isNight(),
        )
    )
}
