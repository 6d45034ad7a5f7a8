/*
 * Carries the new Language, and data equality compares only that field.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.user.Language

data class LanguageChangedAction(
    val newLanguage: Language
) : Action("LanguageChangedAction")
