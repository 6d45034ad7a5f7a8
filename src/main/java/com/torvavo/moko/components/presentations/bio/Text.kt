/*
 * Dialog button holding plain text, which also serves as its label.
 */
package com.torvavo.moko.components.presentations.bio

data class Text(val string: String) : DialogButton(string)
