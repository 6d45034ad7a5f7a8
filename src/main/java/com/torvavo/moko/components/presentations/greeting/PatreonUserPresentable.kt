/*
 * Greets users tagged as patrons when Moko appears. isEligibleQualifier decides whether the
 * trigger may fire, and presentation then picks one line at random from messages, which are built
 * for that user. Some lines carry a block that emits a character or energy mutation onto
 * Command.userMutationQueue. The chosen expression gets a happy body and a satisfied face
 * animation when it has none of its own.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent

import io.reactivex.Maybe

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.collections.listOfNotNull

/**
 * Hands Triggerable a high fitness, the amount 5 with TimeUnit.DAYS, and a true flag; how these
 * are applied is decided in the base class.
 */
object PatreonUserPresentable : Triggerable(
    Triggerable.Fitness.HIGH, 5, TimeUnit.DAYS, true
) {
    /**
     * The list is rebuilt on every call, so the user's name and the time of day are read when a
     * greeting is presented, not once for the object.
     */
    private fun messages(user: User) = listOfNotNull(
        "Hello my favorite patron! 🥰 How is your day today?",
        "${user.name}, thank you again for your support on Patreon.com! We are building great things together!",
        "I heard from developers that you are supporting me on Patreon.com - thank you 🥰".with {
            // Lines wrapped in with carry a block that pushes a mutation onto the user mutation
            // queue; here happiness rises by 0.01.
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.01))
        },
        "Hello my favorite patron supporter! Did you know you have an exclusive hoodie in the shop for free?",
        "I was told you should treat people the way they treat you. Thank you for your support on Patreon.com 🥰 Here is a small present from me".with {
            // This present gives 3 energy; the rock line below gives 1.
            Command.userMutationQueue.emit(EnergyMutationEvent(3))
        },
        "Because you are my Patreon.com supporter, I will give you an energy I found under a rock yesterday. Here!".with {
            Command.userMutationQueue.emit(EnergyMutationEvent(1))
        },
        "I am very hungry, ${user.name}... I bought myself a potato from your Patreon.com support 😅".with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.01))
        },
        "Did you know my creators are building great because of your Patreon.com support? Thank you :)".with {
            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.01))
        },
        "Good ${Time.ofTheDay().toString().lowercase(Locale.getDefault())}, my favorite Patreon.com supporter 😊  Wish you a great day!",
        "My creator always praises you because of your support on Patreon.com. 😚  I am kind of jealous! #tsundere",
        "Thank you for your support on Patreon.com! I mean... it's not like I am happy... You know... Uhh! 😌",
    )

    override fun isEligibleQualifier(
        newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User
    ): Boolean {
        // The appearance event and the patron tag must both hold before withChance applies its 0.2
        // factor; a false condition is passed straight to withChance.
        return withChance(newEvent == MokoAppearedAction && user.tags.patron, 0.2)
    }

    /**
     * toPresentables turns the lines into expressions and random picks one uniformly. ifNotSet
     * supplies the happy animation only when that expression has none.
     */
    override fun presentation(
        coreContext: CoreContext, event: Action, store: ActionStore, user: User
    ): Maybe<PresentableExpression> = Maybe.just(
        messages(user).toPresentables().random().ifNotSet(
            MokoAnimation(
                BodyAnimation.HAPPY, FaceAnimation.SatisfiedWithEyesClosed
            )
        )
    )
}
