/*
 * Pairs a quest with user progress; nextReward picks the reward at index captures.size, so two
 * captures give rewards[2].
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep

import com.torvavo.moko.android.components.quest.queue.ExpiringQuest

@Keep
data class ResolvedUserQuest(val quest: Quest, val userExpiringQuest: ExpiringQuest) {

    fun nextReward() = quest.rewards[userExpiringQuest.captures.size]

}
