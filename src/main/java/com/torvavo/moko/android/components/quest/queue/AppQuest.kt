/*
 * Holds an app quest's settings as a data record: the app packages, a millisecond target, a start
 * date and a reward, plus the id, type and expiration it overrides from QuestTask.
 */
package com.torvavo.moko.android.components.quest.queue

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.user.events.CharacterMutationEvent
import java.util.Date

/**
 * Defaults are read from Clock each time an instance is built: since is 24 hours before now,
 * expiration is now, and targetMs is 30*60*1000 = 1,800,000 ms.
 */
data class AppQuest (
    val title: String = "",
    val subtitle: String = "",
    val tag: String = "App Quest",
    val posterUrl: String? = null,

    val packages: List<AppPackage> = listOf(),
    val targetMs: Long = 30 * 60 * 1_000,
    val since: Date = Clock.now().minusHours(24).toDate(),

    val rewards: QuestReward = QuestReward(15, 0, listOf(
            CharacterMutationEvent(CharacterType.FUN, 0.05)
    )),

    override val objectId: String = "",
    override val type: QuestType = QuestType.APP,
    override val expiration: Date = Clock.now().toDate()
) : QuestTask()
