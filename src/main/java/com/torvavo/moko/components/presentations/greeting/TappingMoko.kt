/*
 * Reacts to the user tapping Moko with a teasing line. isEligibleQualifier lets a trigger through
 * only by way of withChance, which is given whether the new action is an OnMokoTapAction.
 * presentation then builds a fresh MessageTemplate for the user, takes one random entry from its
 * presentables and wraps it in a Maybe. The object keeps no state of its own, and every value
 * comes from the user passed in at each call.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object TappingMoko : Triggerable(Triggerable.Fitness.HIGH, 20L, TimeUnit.HOURS, true) {

    /**
     * A new template is built on each call, so the user.name and user.dust values placed in the
     * lines come from the user passed in now. Each override returns the lines for one mood or
     * status, and MessageTemplate decides which of these lists feed presentables.
     */
    private fun messages(user: User) = object : MessageTemplate(user) {

        override fun generic() = listOf(
            "Tickles! \uD83D\uDE04 #tickling",
            "I will poke your face! \uD83D\uDE24 #angry_anime",
            "\uD83E\uDD2D", "\uD83D\uDE33", "\uD83E\uDD2D"
        )

        override fun isFull() = listOf(
            "Stop poking me! I'm so full I'll puke \uD83E\uDD2E \uD83D\uDE06",
            "What! Poking fatty Moko is funny? \uD83D\uDE06 I ate too much!"
        )

        override fun isHungry() = listOf(
            "There is nothing to poke! I'm so slim... and hungry... \uD83D\uDE2B",
            "You are just poking my bones... please feed me... \uD83D\uDE2B"
        )

        override fun isBored() = listOf(
            "I feel bored... poking me doesn't help... \uD83D\uDE44",
            "Instead of poking me, how about we do something fun? \uD83D\uDE44"
        )

        override fun isSad() = listOf(
            "Why do you bully me? \uD83D\uDE2D",
            "Stop poking me \uD83D\uDE2D",
            "Hurts \uD83D\uDE2D"
        )

        override fun isHappy() = listOf(
            "Stop poking me, you silly! \uD83D\uDE06 #why_why_why"
        )

        // user.dust is read when this list is built, so the amount shown is whatever the user
        // holds at that moment.
        override fun isRich() = listOf(
            "Waahh, don't poke me! All my ${user.dust} will fall out \uD83E\uDD2E\uD83E\uDD23"
        )

        override fun isPoor() = listOf(
            "Are you trying to steal my energy? " +
                    "Oh, I remembered. I HAVE NONE!"
        )

        override fun isPatreonSupporter() = listOf(
            "Cute Patreon supporter, can you please stop poking my body? \uD83D\uDE05"
        )

        override fun isFun() = listOf(
            "${user.name} \uD83E\uDD23 hahaha, tickles!",
            "Stop tickling me \uD83E\uDD2A Funny ${user.name}"
        )

        override fun isAffectionate() = listOf(
            "Hey cutie ${user.name}, " +
                    "where do you poke me? \uD83D\uDE18",
            "Stop teasing me, ${user.name} \uD83D\uDE18",
            "I will poke you you know where? \uD83D\uDE0F",
            "\uD83D\uDE33 Where did you touch me!"
        )


        override fun notAffectionate() = listOf(
            "Please do not touch me \uD83D\uDE21",
            "We're not that close for you to touch me \uD83D\uDE20",
            "We're not that familiar for you to poke me \uD83D\uDE20",
            "\uD83D\uDE20 No poking!"
        )
    }

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // For a non-tap action, false is passed to withChance. Only the tap check and the 0.1
        // value reach it, and the store, core context and user are not consulted here.
        return withChance(newEvent is OnMokoTapAction, 0.1)
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Kotlin's random() throws NoSuchElementException if presentables is empty. HappySurprise
        // is handed to ifNotSet on the picked expression.
        val picked = messages(user).presentables.random().ifNotSet(
            MokoAnimation.of(FaceAnimation.HappySurprise)
        )
        // Maybe.just means an eligible trigger always yields exactly one expression and never an
        // empty Maybe.
        return Maybe.just(picked)
    }

}
