/*
 * Gives a points change: NUMBER returns amount as-is, PERCENTAGE returns amount × (1 − current),
 * so 0.1 at 0.6 gives 0.04.
 */
package com.torvavo.moko.user.events

data class MutationAmount(
    val amount: Float = .01f,
    val type: MutationAmountType = MutationAmountType.NUMBER
) {
    fun pointsChange(currentPoints: Float): Float {
        return if (type == MutationAmountType.NUMBER) amount else amount * (1 - currentPoints)
    }
}
