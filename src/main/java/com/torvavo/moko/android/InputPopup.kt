package com.torvavo.moko.android

import com.torvavo.moko.R

/**
 * fn receives the entered text. onCancel does nothing unless one is given.
 */
data class InputPopup(
    val title: String,
    val description: String,
    val iconResId: Int = R.drawable.bolt_icon,
    val fn: (String) -> Unit,
    val onCancel:() -> Unit = {}
): PopuoRequest()
