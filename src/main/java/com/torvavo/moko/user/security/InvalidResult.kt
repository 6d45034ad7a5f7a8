/*
 * Failed validation outcome, holding the reason the name was rejected.
 */
package com.torvavo.moko.user.security

data class InvalidResult(val reason: InvalidResultReason) : ValidationResult()
