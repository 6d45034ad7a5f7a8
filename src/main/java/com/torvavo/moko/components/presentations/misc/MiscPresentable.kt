/*
 * Shows a warning dialog about Android 12 on tap, periodic-wakeup or appearance events, but only
 * on devices with SDK_INT above 30. Eligibility passes through withChance at 0.4, and the
 * Triggerable base is given a frequency of 5 days. presentation builds a MessageTemplate and
 * returns one of its presentables at random.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Context
import android.os.Build
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * At most one showing per 5 days.
 */
object MiscPresentable : Triggerable(
    frequency = 5, frequencyUnit = TimeUnit.DAYS
) {


    fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate = object :
        MessageTemplate(user) {
        // This is the only non-empty list in this template, holding one dialog with nested
        // follow-up replies.
        override fun generic(): List<Any> {
            return listOfNotNull(
                withAnyDialog(
                    "${user.name}, Moko AI doesn't work well with Android 12...",
                    "Why?" to withAnyDialog(
                        "They've added some weird restrictions and no easy way around it",
                        "What kind?" to "Mainly drawing MokoAI over other apps. So it might not work well... :("
                    )
                )
            )
        }

        // Returns an empty list, so this case adds no candidates.
        override fun isAffectionate(): List<Any> {
            return listOfNotNull()
        }

        // Also empty, so it adds no candidates.
        override fun isHungry(): List<Any> {
            return listOfNotNull<Any>(

            )
        }
    }


    /**
     * Both conditions must hold before chance applies. SDK_INT > 30 means API 31 (Android 12) or
     * later. For example, a tap on API 30 is never eligible, while a tap on API 31 is passed to
     * withChance with 0.4.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = withChance(
        (newEvent is OnMokoTapAction || newEvent is PeriodicWakeup || newEvent is MokoAppearedAction) && Build.VERSION.SDK_INT > 30,
        chance = 0.4
    )

    /**
     * A new template is built per call, and one of its presentables is chosen at random.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression>
    = Maybe.just(messagesTemplate(coreContext.context, user, store)
        .presentables.random())
}
