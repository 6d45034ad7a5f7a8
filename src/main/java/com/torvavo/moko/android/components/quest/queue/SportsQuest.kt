/*
 * Describes a fitness quest with display text, step and time targets and a reward. It also
 * persists a starting step count in LocalStorage, keyed by the quest's objectId. writeInitialSteps
 * must run before getInitialSteps can return a stored value.
 */
package com.torvavo.moko.android.components.quest.queue

import android.content.Context
import com.torvavo.moko.Clock
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.user.events.CharacterMutationEvent
import java.util.Date

/**
 * Defaults to a 3000-step target, and expiration defaults to the moment of construction.
 */
data class SportsQuest(
    val title: String = "Let's become healthier!",
    val subtitle: String = "It only takes 20 minutes for great physical benefits!",
    val tag: String = "Sports Quest",
    val posterUrl: String? = null,
    val stepsTarget: Long = 3000,
    val timeTarget: Long = 1800000,
    val since: Date? = null,
    val completionMessage: String? = null,
    val rewards: QuestReward = QuestReward(
        experience = 15,
        energy = 0,
        characterMutation = listOf(
            CharacterMutationEvent(
                CharacterType.ADVENTURE,
                0.05
            )
        )
    ),
    override val objectId: String = "",
    override val type: QuestType = QuestType.SPORTS,
    override val expiration: Date = Clock.now().toDate()
) : QuestTask() {

    /**
     * Returns null when LocalStorage.get yields null for this objectId; otherwise it converts the
     * stored value to Long.
     */
    fun getInitialSteps(context: Context): Long? {
        return LocalStorage.get(context, objectId)?.toLong()
    }

    /**
     * Stores the count as a decimal string, so quests sharing an objectId share one stored value.
     */
    fun writeInitialSteps(context: Context, steps: Long) {
        LocalStorage.store(context, objectId, steps.toString())
    }

}
