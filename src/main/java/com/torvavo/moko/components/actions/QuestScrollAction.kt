/*
 * Declares a singleton Action named "QUEST_SCROLL_ACTION" with no payload, shared by all uses.
 */
package com.torvavo.moko.components.actions

object QuestScrollAction : Action("QUEST_SCROLL_ACTION")
