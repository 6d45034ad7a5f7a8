/*
 * Sealed, so a when over valid and invalid outcomes can be exhaustive.
 */
package com.torvavo.moko.user.security

sealed class ValidationResult
