/*
 * Reasons a game can end, with UNKNOWN as a generic case.
 */
package com.torvavo.moko.android.components.gameover

enum class ReasonCode {
    TOO_HUNGRY, TOO_BORED, TOO_UNHAPPY, UNKNOWN
}
