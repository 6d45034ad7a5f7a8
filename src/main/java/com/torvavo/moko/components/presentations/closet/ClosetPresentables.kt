/*
 * Collects the closet-related triggerables, including the energy-shortage shop one from another
 * package, into one fixed-order list.
 */
package com.torvavo.moko.components.presentations.closet

import com.torvavo.moko.components.presentations.energy.NotEnoughEnergyForShop
import com.torvavo.moko.components.trigger.Triggerable

object ClosetPresentables {
    val all: List<Triggerable> = listOf(
        ClosetMorningPresentable,
        HairCutPresentable,
        NotEnoughEnergyForShop
    )
}
