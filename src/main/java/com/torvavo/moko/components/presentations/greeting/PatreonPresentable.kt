/*
 * Answers a click on the Patreon menu with one of five patron invitations. isEligibleQualifier
 * accepts only PatreonMenuClicked. presentation builds the name-filled list, converts it with
 * toPresentables, draws one entry at random and supplies the EXCITEMENT body animation through
 * ifNotSet.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.PatreonMenuClicked
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object PatreonPresentable : Triggerable(
    fitness = Triggerable.Fitness.HIGH,
    frequency = 5,
    frequencyUnit = TimeUnit.MINUTES
) {

    /**
     * All five entries are plain strings using escape sequences, and three of them insert
     * user.name, so the list is rebuilt on each call.
     */
    private fun messages(user: User) = listOfNotNull(
        "${user.name}, help our developers by becoming a patron! \uD83E\uDD73",
        "Every little support helps! \uD83D\uDE47\u200D\u2640\uFE0F\uFE0F",
        "Becoming a patron? Hohoho \uD83E\uDD70",
        "${user.name}, let's help with research on Emotional Intelligence \uD83E\uDD70\uFE0F",
        "Hohoho, ${user.name}! Would you like to become my patron? \uD83D\uDE43"
    )

    /**
     * This matches by equality with the PatreonMenuClicked object and has no withChance factor,
     * unlike the night and appear greetings.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean = newEvent == PatreonMenuClicked

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // random() gives each of the five messages a 1 in 5 pick. No entry sets an animation in a
        // with block, so BodyAnimation.EXCITEMENT is supplied only through ifNotSet.
        return Maybe.just(
            messages(user)
                .toPresentables()
                .random()
                .ifNotSet(MokoAnimation.of(BodyAnimation.EXCITEMENT))
        )
    }
}
