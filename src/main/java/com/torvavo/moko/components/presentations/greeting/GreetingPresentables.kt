/*
 * Gathers twelve greeting-related Triggerable singletons into one read-only list so they can be
 * handled as a group.
 */
package com.torvavo.moko.components.presentations.greeting

import com.torvavo.moko.components.trigger.Triggerable

object GreetingPresentables {
    /**
     * listOf keeps the order written here, and any object left out of this literal is not part of
     * all.
     */
    val all: List<Triggerable> = listOf(
        OnMokoAppearGreeting,
        OnFirstEverAppearGreeting,
        ManyShakesPresentable,
        DevelopmentTaskBoardVisiblePresentable,
        PatreonPresentable,
        JoinPatreonPresentable,
        PhoneUnlockedPresentable,
        MorningGreetingPresentable,
        PatreonUserPresentable,
        NightGreetingPresentables,
        TappingMoko,
        PatreonUserSpecial
    )
}
