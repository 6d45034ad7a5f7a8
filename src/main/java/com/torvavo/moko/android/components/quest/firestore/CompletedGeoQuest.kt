/*
 * Firestore record of a completed geo quest with its time; all-default fields give a no-argument
 * constructor.
 */
package com.torvavo.moko.android.components.quest.firestore

import androidx.annotation.Keep

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.queue.GeoQuest

import java.util.Date

@Keep
data class CompletedGeoQuest(
    val userQuest: GeoQuest = GeoQuest(),
    val timestamp: Date = Clock.now().toDate()
)
