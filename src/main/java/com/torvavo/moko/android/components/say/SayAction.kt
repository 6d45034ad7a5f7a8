package com.torvavo.moko.android.components.say

import android.content.Intent

/**
 * Data-class equality compares the effect lambda by reference, so two similar actions may not be
 * equal.
 */
data class SayAction(
    val title: String,
    val intent: Intent? = null,
    val effect: (() -> Unit)? = null
)
