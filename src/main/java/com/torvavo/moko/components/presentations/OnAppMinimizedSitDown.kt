/*
 * Sits the character down when the app goes to the background, with a 0.7 chance. When it
 * presents, weightedPull picks a speech line from probs, and nullify with 0.05 may drop that line.
 * Either way the character is told to sit and core.isSitting is set to true. That flag is what
 * OnAppMaximized later checks to stand the character back up.
 */
package com.torvavo.moko.components.presentations

import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppGoesBackground
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.components.weightedPull
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import com.unity3d.player.UnityPlayer
import java.util.Locale

object OnAppMinimizedSitDown : Triggerable(isLatched = false) {

    /**
     * Built each time it is read, so the time-of-day text and the evening condition
     * reflect the current moment. listOfNotNull drops null entries, and with every weight
     * at 1 the remaining lines are equally likely.
     */
    val probs get() = listOfNotNull(
        "I'l just sit here. Don't mind me 🙃" to 1,
        "I like spending time with you! 🙃 What are we up to today?" to 1,
        "Ohohoho, is it time for Reddit? Don't mind if I do!" to 1,
        "Wah, check out all of those pixels! It's like... over 9000!" to 1,
        ("The night is dark! What are we up to tonight?" to 1).given(Time.isEvening()),
        "I like spending this ${Time.ofTheDay().toString().lowercase(Locale.getDefault())} with you! I'll just sit right here. 🙃" to 1,
        "I like spending time with you! Just sitting nearby 😚" to 1
    )

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) =
        withChance(newEvent == AppGoesBackground, 0.7)

    /**
     * Example: outside the evening, six lines remain, so each has a 1 in 6 chance when pulled. In
     * the evening the extra line makes seven, each 1 in 7.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = just {
        // If nullify keeps the line, it is spoken and the sitting side effects run with it.
        nullify(weightedPull(probs), 0.05)?.let {
            PresentableExpression.just(it).with {
                UnityPlayer.UnitySendMessage("GirlObj", "SetSitting", "true")
                coreContext.isSitting = true
            }
        } ?: PresentableExpression.empty.with {
            UnityPlayer.UnitySendMessage("GirlObj", "SetSitting", "true")
            coreContext.isSitting = true
        }
    }
}
