/*
 * Reasons a name can fail, from local checks or the sentiment score.
 */
package com.torvavo.moko.user.security

enum class InvalidResultReason {
    TooShort,
    TooLong,
    ContainsIllegalCharacters,
    Explicit,
    LowExplicit,
    Unknown
}
