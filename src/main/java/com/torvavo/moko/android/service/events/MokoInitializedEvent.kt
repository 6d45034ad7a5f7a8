package com.torvavo.moko.android.service.events

// Service events
object MokoInitializedEvent: MokoEvent()
