package com.torvavo.moko.android.service.events

// Settings events
data class MokoScaleUpdated(
        val scale: Double
): MokoEvent()
