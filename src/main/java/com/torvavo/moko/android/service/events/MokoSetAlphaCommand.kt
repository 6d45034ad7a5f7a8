/*
 * Event carrying an alpha value, as one kind of MokoEvent.
 */
package com.torvavo.moko.android.service.events

data class MokoSetAlphaCommand(
    val alpha: Float
) : MokoEvent()
