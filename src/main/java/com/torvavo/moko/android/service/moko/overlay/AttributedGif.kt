/*
 * Pairs a GIF url with a username that may be null.
 */
package com.torvavo.moko.android.service.moko.overlay

data class AttributedGif(
    val url: String,
    val username: String?
)
