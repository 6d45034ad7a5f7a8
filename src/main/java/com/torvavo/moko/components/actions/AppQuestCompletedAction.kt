/*
 * Carries the completed AppQuest and the used AppPackage. Data equality compares only these two,
 * ignoring the time.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.components.appusage.AppPackage

data class AppQuestCompletedAction(
    val appQuest: AppQuest,
    val usedApp: AppPackage
) : Action("AppQuestCompletedAction")
