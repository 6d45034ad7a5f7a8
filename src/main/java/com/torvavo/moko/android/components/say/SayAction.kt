package com.torvavo.moko.android.components.say

import android.content.Intent
import com.torvavo.moko.components.say.PresentableExpression

/**
 * Data-class equality compares the effect lambda by reference, so two similar actions may not be
 * equal. intent and effect are not stored when the say is saved as JSON; answer (the line a dialog
 * button leads to, presented when it is tapped) is.
 */
data class SayAction(
    val title: String,
    @Transient val intent: Intent? = null,
    val answer: PresentableExpression? = null,
    @Transient val effect: (() -> Unit)? = null
)
