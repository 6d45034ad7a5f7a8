/*
 * Maps each of the four reason codes to the sentence that explains why the game ended.
 */
package com.torvavo.moko.android.components.gameover

val reasonCodeToDescriptor = mapOf<ReasonCode, String>(
    ReasonCode.TOO_BORED to "She was too bored and you didn't seem to care",
    ReasonCode.TOO_HUNGRY to "She was too hungry and you didn't seem to care",
    ReasonCode.TOO_UNHAPPY to "She was unhappy and you didn't seem to care",
    ReasonCode.UNKNOWN to "You didn't seem to care about her"
)
