/*
 * Completion record that AppQuestClient adds to Firestore; it takes any QuestTask, defaults to an
 * ExpiringQuest, and timestamps itself from Clock when built.
 */
package com.torvavo.moko.android.components.quest.firestore

import androidx.annotation.Keep

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.QuestTask

import java.util.Date

@Keep
data class CompletedQuest(
    val userQuest: QuestTask = ExpiringQuest(),
    val timestamp: Date = Clock.now().toDate()
)
