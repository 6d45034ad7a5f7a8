/*
 * Sealed base for dialog buttons; Opinion, Property and Text extend it.
 */
package com.torvavo.moko.components.presentations.bio

sealed class DialogButton(open val label: String)
