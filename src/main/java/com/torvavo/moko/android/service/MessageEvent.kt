/*
 * Holds the text of a single message as an immutable value.
 */
package com.torvavo.moko.android.service

data class MessageEvent(
    val text: String,
)
