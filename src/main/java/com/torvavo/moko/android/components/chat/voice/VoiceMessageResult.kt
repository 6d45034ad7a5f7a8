/*
 * Holds a voice message's text alongside a separate string of data.
 */
package com.torvavo.moko.android.components.chat.voice

data class VoiceMessageResult(
  val text: String,
  val data: String,
)
