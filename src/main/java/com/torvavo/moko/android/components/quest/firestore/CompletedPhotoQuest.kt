/*
 * Completion record for an ExpiringQuest, timestamped from Clock when built; all-default fields
 * give a no-argument constructor.
 */
package com.torvavo.moko.android.components.quest.firestore

import androidx.annotation.Keep

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest

import java.util.Date

@Keep
data class CompletedPhotoQuest(
    val userQuest: ExpiringQuest = ExpiringQuest(),
    val timestamp: Date = Clock.now().toDate()
)
