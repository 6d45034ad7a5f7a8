/*
 * Reacts to a power-connected action with one randomly chosen charging line. messages rebuilds the
 * candidate list on every call from the user's name, character stats and the time of day, so
 * conditional lines join the pool only when their checks hold. Many lines carry a block that emits
 * a CharacterMutationEvent on Command.userMutationQueue, sets an animation chain, or both.
 * presentation converts the list to presentables, picks one and supplies a default animation.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PowerConnectedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

/**
 * Passes Triggerable a VERY_HIGH fitness, a 12-hour duration and a true flag; how these gate
 * triggering is decided inside Triggerable.
 */
object PowerConnectedPresentable: Triggerable(Triggerable.Fitness.VERY_HIGH, 12L, TimeUnit.HOURS, true) {

    /**
     * Several entries are plain strings with no condition, so the returned list is never empty.
     * Entries wrapped in given depend on its condition, and filterNotNull strips any null entries
     * before the list is returned.
     */
    private fun messages(user: User) = listOf(
        "\uD83E\uDD29 CHARGING! #over_9000",
        "\uD83E\uDD29 I... feel... POWER! #over_9000" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.01))
        },
        "\uD83D\uDE33" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.02))
            // The only AFFECTION gain of 0.02, twice the 0.01 step the other blush lines emit.
            animation = MokoAnimation.of(FaceAnimation.SurprisedWithHearts).asChain
        },
        ("\uD83D\uDE33 ${user.name}! You can't just stick things in like that?! \uD83D\uDE33\uD83D\uDE33" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            animation = MokoAnimation.of(FaceAnimation.ShockBLush).asChain
        }).given(user.character.affection > .7f),
        "\uD83D\uDE33 what... was... that?! \uD83D\uDE33\uD83D\uDE33 #anime_shocked" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            animation = MokoAnimation.of(FaceAnimation.ShockBLush).asChain
        },
        "\uD83D\uDE33  BAKABAKABAKA! #baka" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            animation = MokoAnimation.of(FaceAnimation.ShockBLush).asChain
        },
        ("${user.name}! \uD83D\uDE33  BAKABAKABAKA! What did you just stick in? #baka" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            animation = MokoAnimation.of(FaceAnimation.ShockBLush).asChain
        }).given(user.character.affection > .7f),
        "So... much... power! \u26A1\uFE0F#lightning" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.01))
        },
        "Beep-boop! \uD83E\uDD16 Moko charging! #bmo" with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.01))
        },
        "I am Tesla! Charging initiated! 😊 #tesla" with {
            animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappyBlush).asChain
        },
        "Why are you charging your phone in the morning? 😏 #morning".given(Time.isMorning()),
        "Did you forget to charge your phone yesterday? 😏".given(Time.isMorning()),
        ("Hoho! I like this kind of breakfast! \u26A1\uFE0F#bmo" with {
            // This morning-only line gives the largest single gain here, FOOD +0.05, against +0.01
            // for the other FOOD line.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.05))
        }).given(Time.isMorning()),
        "\u26A1\uFE0F\u26A1\uFE0F Nom-nom-bom! #bmo",
        "While you're charging your phone, shall we watch some videos? 😋 ",
        ("Oh! So you are charging your phone, but cannot feed me? 😡" with {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
        }).given(user.character.hungriness < .3f),
        ("You feed your phone but don't feed me? 😡" with {
            animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
            // Lowers AFFECTION by 0.02, the one penalty among all these lines.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.02))
        }).given(user.character.hungriness < .3f),
        "😅 That tickles!" with {
            animation = MokoAnimation.of(FaceAnimation.CheekyTounge).asChain
        },
        "🤭 Tickling!" with {
            animation = MokoAnimation.of(FaceAnimation.CheekyTounge).asChain
        },
        "My charge level is OVER 9000! 🤖",
        "\u26A1\uFE0F",
    ).filterNotNull()

    /**
     * Eligibility depends only on the action's type; the store, core context and user are not
     * consulted.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = newEvent is PowerConnectedAction

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Picks one entry at random; ifNotSet passes a THANKFUL body with a HappyClosedEyes face
        // as the default animation. Because of Maybe.just, an eligible trigger always yields
        // exactly one expression and never completes empty.
        return Maybe.just(messages(user).toPresentables().random().ifNotSet(MokoAnimation(BodyAnimation.THANKFUL, FaceAnimation.HappyClosedEyes)))
    }
}
