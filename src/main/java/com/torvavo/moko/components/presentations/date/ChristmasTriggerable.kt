/*
 * Fires a short Christmas greeting when the character appears inside a fixed December window,
 * which is rebuilt from the local clock on each check. presentation picks one of three sayings at
 * random and passes it to the emitter supplied by timed.
 */
package com.torvavo.moko.components.presentations.date

import com.torvavo.moko.Clock
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

object ChristmasTriggerable : Triggerable(Fitness.HIGH) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        val now = Clock.nowLocal()

        // December 16th and December 29th of the current year
        val christmasStart = now
            .run { withYear(year).withMonthOfYear(12).withDayOfMonth(16) }

        // Both bounds keep the current time of day and change only the date.
        val christmasEnd = now
            .run { withYear(year).withMonthOfYear(12).withDayOfMonth(29) }


        // The clock is read again here, just after the bounds were built. On December 29 the new
        // reading is at or after christmasEnd, so isBefore fails. On December 16 the check passes
        // only if the clock has moved past christmasStart, since isAfter is strict. Days 17 to 28
        // pass.
        return newEvent == MokoAppearedAction
                &&
                Clock.nowLocal()
                    .isAfter(christmasStart)
                &&
                Clock.nowLocal()
                    .isBefore(christmasEnd)
    }


    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = timed {
        // random() throws on an empty list, so sayings must keep at least one entry.
        val expression = sayings
            .random()
            .let(PresentableExpression.Companion::just)

        it.onSuccess(expression)
    }

    private val sayings = listOf(
        "Happy Christmas, my dear friend! Is it snowing outside?",
        "Happy Holidays! Have you bought a Christmas tree?",
        "Happy Christmas! Do we have any presents?"
    )

}
