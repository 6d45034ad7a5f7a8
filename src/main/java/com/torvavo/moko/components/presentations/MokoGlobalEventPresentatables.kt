/*
 * Lists the six app-wide triggerables in one place, in declaration order, for code that works with
 * global events.
 */
package com.torvavo.moko.components.presentations

import com.torvavo.moko.components.trigger.Triggerable

object MokoGlobalEventPresentatables {

    val all: List<Triggerable> = listOf(
        OnAppMinimizedSitDown,
        OnAppMaximized,
        AppUpdatePresentable,
        FeedbackPresentable,
        FacebookFollowPresentable,
        BetaPresentable
    )
}
