/*
 * Carries a LeavingReason, which is DEFAULT when omitted. Data equality compares only the reason,
 * not the time.
 */
package com.torvavo.moko.components.actions

data class MokoLeavesScreenAfterTimeout(val reason: LeavingReason = LeavingReason.DEFAULT) : Action("MokoLeavesScreenAfterTimeout") {

    enum class LeavingReason {
        SIRI, MEMES, REST, DEFAULT
    }

}
