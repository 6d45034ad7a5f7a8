/*
 * Declares a data Action named "QUEST_CAPTURE_SUCCESS" wrapping a ResolvedUserQuest, compared by
 * that quest.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.quest.ResolvedUserQuest

data class QuestCaptureSuccess(
        val quest: ResolvedUserQuest
) : Action("QUEST_CAPTURE_SUCCESS")
