/*
 * Supplies the character's reactions when an app trigger fires for a fixed package name. A
 * per-user MessageTemplate groups reaction lines into generic, fun, affectionate and
 * not-affectionate lists. Some lines carry blocks that emit a hide command, play an FX, set a
 * chained animation or queue a character mutation. presentation() builds a fresh template and
 * wraps one random entry of its presentables in a Maybe, so the user name and the time checks are
 * read again on every call.
 */
package com.torvavo.moko.components.presentations.apps

import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.Time
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

/**
 * A singleton object, so every trigger shares this one instance; the package string and 32 are
 * simply handed to AppTriggerable.
 */
object PornhubPresentable : AppTriggerable("com.app.pornhub", 32) {

    /**
     * Each call builds a new anonymous template, so ${user.name} is interpolated from the user
     * passed in at that moment.
     */
    fun messagesTemplate(user: User) = object : MessageTemplate(user) {
        // Entries gated by given() are null when their condition fails and are dropped
        override fun generic() = listOf(
            "Omg omg omg 😳 I am closing my eyes! 😳😳".with {
                MokoCommands.emit(HideMoko())
            },
            "You sneaky 😏",
            "Wow, wow! ${user.name}, I will close my eyes! 😵".with {
                MokoCommands.emit(HideMoko())
            },
            "OMG! I will give you some space, you perv! 🤣".with {
                // Pairs the hide command with a slam effect and a small affection gain of 0.01.
                MokoCommands.emit(HideMoko())
                FX(FX.Effect.CartoonyBodySlam, FX.Position.FrontMiddle)
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.01))
            },
            "Ohhhh 😳 I... I will come back later, ok?".with {
                MokoCommands.emit(HideMoko())
                animation = MokoAnimation(BodyAnimation.POINTING_BEHIND, FaceAnimation.ShockBLush).asChain
                FX(FX.Effect.CartoonyBodySlam, FX.Position.FrontMiddle)
            },
            "Halloween special? 😈 😅".with {
                animation = MokoAnimation(BodyAnimation.POINTING_BEHIND, FaceAnimation.HappyBlush).asChain
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.03))
            }.given(Environment.isHalloweenTime()),

            "${user.name}, it's morning! And you are already... 😳".with {
                animation = MokoAnimation(BodyAnimation.POINTING_BEHIND, FaceAnimation.ShockBLush).asChain
            }.given(Time.isMorning())
        ).filterNotNull()

        // A bare string with no block, so this line brings no animation, FX or mutation.
        override fun isFun() = listOf(
            "Hmmmm... this app seems familiar! 😳 WHaaa! ${user.name}! YOU!"
        )

        override fun isAffectionate() = listOf(
            "${user.name} 😳 Www...whh..... what are you doing?! #tsundere",
            "Owowowowowo! 😳 What are doing... naughty! #tsundere",
            "😳😳😳😳 Don't tell me... you.... baka! #tsundere".with {
                animation = MokoAnimation(BodyAnimation.PUNCH, FaceAnimation.Angry).asChain
                FX(FX.Effect.CartoonyBodySlam, FX.Position.FrontMiddle)
            },
            "Baka, baka, baka! 😳 I am not enough for you!? #tsundere".with {
                animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Unsatisfied).asChain
            },
            "Oh! What are we doing? 😏".with {
                animation = MokoAnimation(BodyAnimation.NO_NO_NO, FaceAnimation.ShockBLush).asChain
            },
            "Oh.... 😳".with {
                animation = MokoAnimation(BodyAnimation.NERVOUS, FaceAnimation.ShockBLush).asChain
            },
            "Oh.... 😳😳 What are you going to do?".with {
                animation = MokoAnimation(BodyAnimation.SHOULDER_RUB, FaceAnimation.CheekyTounge).asChain
            }
        )

        // The only list that lowers a stat: affection drops by 0.03, three times the 0.01 gain in
        // the generic list.
        override fun notAffectionate() = listOf(
            "I see, that's where you rather spend your time instead of playing with me... 😤".with {
                FX(FX.Effect.CartoonyBodySlam, FX.Position.FrontMiddle)
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.03))
            }
        )
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // random() picks uniformly from presentables and throws NoSuchElementException if that
        // list is empty, rather than returning an empty Maybe.
        return Maybe.just(
            messagesTemplate(user).presentables.random()
        )
    }

}
