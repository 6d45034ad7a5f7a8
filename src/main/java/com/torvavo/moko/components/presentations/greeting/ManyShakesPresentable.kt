/*
 * Reacts to Moko appearing very often in a short window by choosing a random remark from a pool
 * that depends on hunger, affection, happiness, dust and patron status. Two entries also emit
 * energy mutations onto Command.userMutationQueue and set their own animation. A happy-surprise
 * face animation is handed to ifNotSet as the fallback. The object passes Fitness.HIGH, 50 minutes
 * and true to Triggerable.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.Command
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object ManyShakesPresentable : Triggerable(
    Triggerable.Fitness.HIGH,
    50L,
    TimeUnit.MINUTES,
    true
) {

    /**
     * Six lines are unconditional and six go through given, so after listOfNotNull drops nulls the
     * pool holds six to twelve entries, depending on which given calls yield values.
     */
    private fun messages(user: User): List<Any> = listOfNotNull(
            "${user.name}! You really like to see me, don't you!? Haha!",
            "This is like an exercise for me - in and out, in and out! :D",
            "Are you playing a peek a boo, ${user.name}? Hide and show, hide and show! \uD83D\uDE06",
            given("Haha, I like seeing you as well! But how about you feed me once in a while?", user.character.hungriness.value < 0.3),
            given(with("Haha, I love seeing you as well :) I feel we have a connection") {
                // Kotlin evaluates this with block, and so this emit, while messages builds the
                // list, before given receives the affection check; the event carries amount 1 with
                // source OTHER.
                Command.userMutationQueue.emit(EnergyMutationEvent(1, ExperiencePointsMutationEvent.MutationSource.OTHER))
                animation = MokoAnimation.of(BodyAnimation.BLOW_A_KISS).asChain
            }, user.character.affection.value > 0.7),
            "Shake it, shake it, ${user.name}! Haha \uD83D\uDE06",
            "You shake your phone quite a lot, ${user.name}! Good exercise for muscles, right? \uD83D\uDE05",
            given("${user.name}, I actually don't want to see you... You don't play with me...", user.character.happiness < 0.3),
            given("I actually don't want to see you... You don't feed me...", user.character.hungriness < 0.3),
            "Wah, you shake me a lot. I feel dizzy! \uD83D\uDE2B",
            given(with("Too much shake! This is the most exercise I had in ages! I am taking 1 of your energy! \uD83D\uDE23") {
                // Same evaluation order as the block above: the emit happens while the list is
                // built. EnergyMutationEvent(-1) omits the source, so the constructor's default or
                // an overload supplies it.
                Command.userMutationQueue.emit(EnergyMutationEvent(-1))
                animation = MokoAnimation.of(BodyAnimation.CRYING).asChain
            }, user.dust > 0),
            given("${user.name} you really like to shake your phone, my cutest Patron supporter :D", user.tags.patron)
        )

    /**
     * Needs the new action to be MokoAppearedAction and more than ten MokoAppearedAction entries
     * among those eventStore returns for the last six minutes: eleven qualifies, exactly ten does
     * not.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        newEvent == MokoAppearedAction && (eventStore.last(6L, TimeUnit.MINUTES).count { it == MokoAppearedAction } > 10)

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // HappySurprise is the fallback animation handed to ifNotSet.
        val picked = messages(user).toPresentables().random().ifNotSet(MokoAnimation.of(FaceAnimation.HappySurprise))
        return Maybe.just(picked)
    }
}
