/*
 * Declares a data Action named "SportsQuestCompletedAction" carrying a SportsQuest, compared by
 * that quest.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.quest.queue.SportsQuest

data class SportsQuestCompletedAction(val quest: SportsQuest) : Action("SportsQuestCompletedAction")
