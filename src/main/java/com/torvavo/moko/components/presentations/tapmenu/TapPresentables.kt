/*
 * Gathers nine tap-related Triggerable singletons into one fixed, ordered list so they can be
 * handled as a group. Each entry is an object, so the list holds shared single instances.
 */
package com.torvavo.moko.components.presentations.tapmenu

import com.torvavo.moko.components.trigger.Triggerable

object TapPresentables {
    val all: List<Triggerable> = listOf(
        com.torvavo.moko.components.presentations.tapmenu.DefaultTapMenuPresentable,
        com.torvavo.moko.components.presentations.tapmenu.AppTapPresentables,
        com.torvavo.moko.components.presentations.tapmenu.CuteTapMessagesPresentable,
        MokoLanded,
        MokoLandedIdle,
        AmazonPresentables,
        PopCat,
        TapWhileSitting,
        DefaultTapPresentable
    )
}
