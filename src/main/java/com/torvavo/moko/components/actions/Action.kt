/*
 * Every action is an id string plus a creation time, which defaults to Clock.now().
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.Clock
import org.joda.time.DateTime

abstract class Action(val id: String, val time: DateTime = Clock.now())
