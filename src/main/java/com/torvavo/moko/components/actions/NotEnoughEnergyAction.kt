/*
 * Records whether a QUEST or the SHOP lacked energy. Data equality compares only the source.
 */
package com.torvavo.moko.components.actions

data class NotEnoughEnergyAction(
    val source: TransactionSource
) : Action("NotEnoughEnergyAction") {


    enum class TransactionSource {
        QUEST, SHOP
    }

}
