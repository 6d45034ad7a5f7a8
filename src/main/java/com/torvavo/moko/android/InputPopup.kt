package com.torvavo.moko.android

import com.torvavo.moko.R

/**
 * onOK receives the entered text. onCancel does nothing unless one is given.
 */
data class InputPopup(
    val title: String,
    val previous: String,
    val icon: Int = R.drawable.bolt_icon,
    val onOK: (String) -> Unit,
    val onCancel:() -> Unit = {}
): PopuoRequest()
