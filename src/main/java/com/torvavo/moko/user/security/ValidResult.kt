/*
 * Passing validation outcome, holding the lowest sentence sentiment score found.
 */
package com.torvavo.moko.user.security

data class ValidResult(val sentimentScore: Double) : ValidationResult()
