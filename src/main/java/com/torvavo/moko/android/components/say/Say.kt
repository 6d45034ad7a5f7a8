/*
 * Holds one line the character says, with its type, optional action and dialog answers, display
 * flags and creation time.
 */
package com.torvavo.moko.android.components.say

import com.torvavo.moko.Clock

import java.util.Date

data class Say(
    val id: String = "",

    val message: String = "",

    val type: SayType? = SayType.GENERIC,
    val category: String? = null,
    val tag: String? = null,

    val action: SayAction? = null,

    val timestamp: Date = Clock.now().toDate(),

    val mute: Boolean = false,

    val isTranslated: Boolean = false,

    val voiced: Boolean = false,
    val instant: Boolean = false,
    val sticky: Boolean = false,

    // The answer buttons of a dialog, shown under the message in this order.
    val actions: List<SayAction> = listOf()
) {

    /**
     * Positional shortcut: the other fields keep their primary defaults, so id is empty and the
     * timestamp is taken now.
     */
    constructor(text: String, action: SayAction? = null, voiced: Boolean = false, instant: Boolean = false) :
        this(message = text, action = action, voiced = voiced, instant = instant)

    /**
     * Say() picks this rather than the all-default primary, giving id "unknown" and message "Hey".
     */
    constructor() : this("unknown", "Hey", SayType.GENERIC, null, null, null, Clock.now().toDate(), false, false)

    companion object {
        fun just(message: String): Say {
            return Say(message = message)
        }
    }
}
