/*
 * Event with a visibility flag; data equality ignores the inherited timestamp.
 */
package com.torvavo.moko.android.service.events

data class MokoVisibilityEvent(val isVisible: Boolean): MokoEvent()
