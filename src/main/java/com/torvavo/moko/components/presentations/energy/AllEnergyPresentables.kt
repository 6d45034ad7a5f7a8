/*
 * Collects energy triggerables in a list typed to EnergyPresentables, holding that single object.
 */
package com.torvavo.moko.components.presentations.energy

object AllEnergyPresentables {
    val all = listOf<EnergyPresentables>(
        EnergyPresentables,
    )
}
