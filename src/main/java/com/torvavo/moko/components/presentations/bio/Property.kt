/*
 * Dialog button for a key/value choice with no sentiment score.
 */
package com.torvavo.moko.components.presentations.bio

data class Property(override val label: String, val key: String, val value: String) : DialogButton(label) {
    /**
     * Reuses the label as the value.
     */
    constructor(label: String, key: String) : this(label, key, label)
}
