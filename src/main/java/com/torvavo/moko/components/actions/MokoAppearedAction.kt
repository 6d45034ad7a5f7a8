/*
 * Singleton action with id MOKO_APPEARED, whose time is stamped once, at initialization.
 */
package com.torvavo.moko.components.actions

object MokoAppearedAction : Action("MOKO_APPEARED")
