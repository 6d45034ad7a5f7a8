/*
 * A popup request carrying a title, a description and an icon resource.
 */
package com.torvavo.moko.android

import com.torvavo.moko.R

data class SimplePopup(
    val title: String,
    val description: String,
    val iconResId: Int = R.drawable.bolt_icon
): PopuoRequest()
