/*
 * Records a captured photo's URL, the answer given for it and when, with empty defaults.
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep
import com.torvavo.moko.Clock
import java.util.Date

@Keep
data class QuestCapture(
        val photoUrl: String = "",
        val answer: String = "",
        val timestamp: Date = Clock.now().toDate()
)
