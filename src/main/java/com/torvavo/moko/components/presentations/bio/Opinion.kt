/*
 * Dialog button for a key/value choice with a sentiment score; the factories fix the score at -1.0
 * or 1.0.
 */
package com.torvavo.moko.components.presentations.bio

data class Opinion(override val label: String, val key: String, val value: String, val sentiment: Double) : DialogButton(label) {
    companion object {
        fun Negative(label: String, key: String, value: String) = Opinion(label, key, value, -1.0)
        fun Positive(label: String, key: String, value: String) = Opinion(label, key, value, 1.0)
        /**
         * The two-argument forms reuse the label as value, so Negative("Rude", "manner") gives
         * Opinion("Rude", "manner", "Rude", -1.0).
         */
        fun Negative(label: String, key: String) = Opinion(label, key, label, -1.0)
        fun Positive(label: String, key: String) = Opinion(label, key, label, 1.0)
    }
}
