/*
 * Event pairing a resolved quest with its capture; data-class equality and copy ignore the
 * inherited timestamp.
 */
package com.torvavo.moko.android.components.quest.events

import androidx.annotation.Keep

import com.torvavo.moko.android.components.quest.QuestCapture
import com.torvavo.moko.android.components.quest.ResolvedUserQuest

@Keep
data class QuestSuccessEvent(
    val quest: ResolvedUserQuest,
    val capture: QuestCapture
) : QuestEvent()
