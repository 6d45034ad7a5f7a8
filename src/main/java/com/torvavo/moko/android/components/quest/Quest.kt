/*
 * Describes one quest as an immutable record: its id and title, optional avatar or remote image
 * and poster, expiry, skip cost, accepted answers, minimum level, reaction lines, rewards,
 * cooldown and tags. Each instance is stamped with the time from Clock when it is created.
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import java.util.Date

@Keep
data class Quest(
        val id: String,
        val title: String,

        val avatar: Avatar? = null,
        val avatarRemote: String? = null,

        val poster: String? = null,

        val expiration: Date,
        val skipCost: Int = 10,
        val answers: List<String>,
        val minLevel: Int = 0,
        val correctReactions: List<String>? = null,
        val incorrectReactions: List<String>? = null,
        val rewards: List<QuestReward> = emptyList(),
        val cooldownSeconds: Int = 360,
        val tags : List<String> = emptyList(),

        val timestamp: Date = Clock.now().toDate()
) {

    /**
     * Leaves id and title empty and sets expiration to now; unlike the primary defaults,
     * correctReactions becomes an empty list while incorrectReactions stays null.
     */
    constructor() : this("", "", null, null, null, Clock.now().toDate(), 10, emptyList(), 0, emptyList())

    enum class Avatar(val value: String) {
        ENTERTAINMENT("ENTERTAINMENT"), ITEMS("ITEMS"), OTHER("OTHER");

        // Returns the stored value, which for every constant equals its name.
        override fun toString() = value
        fun getResource(): Int {
            return R.drawable.gameboy
        }
    }


}
