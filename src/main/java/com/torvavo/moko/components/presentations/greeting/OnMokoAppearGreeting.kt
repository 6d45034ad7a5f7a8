/*
 * Greets the user with a generated message on a random share of appear, wake-up and unlock events.
 * isEligibleQualifier checks three event kinds, each through withChance with its own rate.
 * presentation hands the user to GreetingsGenerator and wraps the returned text in a
 * PresentableExpression with no animation argument.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.say.GreetingsGenerator
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

/**
 * Latched for the default three days.
 */
object OnMokoAppearGreeting : Triggerable() {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The terms are tried left to right and || stops at the first true one. The rates are 0.3
        // for MokoAppearedAction, 0.09 for PeriodicWakeup and 0.1 for any PhoneUnlockedAction.
        return (newEvent == MokoAppearedAction).withChance(0.3)
                || (newEvent == PeriodicWakeup).withChance(0.09)
                || (newEvent is PhoneUnlockedAction).withChance(0.1)
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // This uses the just helper with a lambda instead of Maybe.just, and the message text
        // comes from GreetingsGenerator.get(user).
        return just {
            GreetingsGenerator.get(user).let { message ->
                PresentableExpression(
                    Say.just(message)
                )
            }
        }
    }
}
