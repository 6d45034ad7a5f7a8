/*
 * Chooses how MutationAmount reads its amount: a fixed step or scaled by the gap to 1.
 */
package com.torvavo.moko.user.events

enum class MutationAmountType {
    PERCENTAGE,
    NUMBER
}
