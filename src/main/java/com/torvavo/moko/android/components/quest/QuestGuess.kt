/*
 * Holds a guess for one image: popular and correct guesses, the full VisionGuess result, and
 * optionally its quest.
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep
import com.torvavo.moko.Clock
import java.util.Date

@Keep
data class QuestGuess(
        val imagePath: String,
        val timestamp: Date = Clock.now().toDate(),
        val popularGuess: String? = "",
        val correctGuess: String? = "",
        val guesses: VisionGuess = VisionGuess(),
        val questId : String? = null
) {
    /**
     * Empty image path; every other field takes its default.
     */
    constructor() : this("")
}
