package com.torvavo.moko.components.actions

import com.torvavo.moko.Clock
import l.b.a.b_2

/**
 * time defaults to Clock.now() at construction. ActionStore id checks compare only id.
 */
abstract class Action(val id: String, val time: b_2 = Clock.now())
