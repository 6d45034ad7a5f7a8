/*
 * Holds a named chat context with string key-value pairs.
 */
package com.torvavo.moko.android.components.chat

data class ChatContext(val name: String, val values: Map<String, String>)
