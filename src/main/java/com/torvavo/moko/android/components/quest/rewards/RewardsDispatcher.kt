/*
 * Emits one randomly sized character mutation per listed type, then one experience event, all onto
 * the shared user mutation queue.
 */
package com.torvavo.moko.android.components.quest.rewards

import com.torvavo.moko.Command
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import kotlin.random.Random

class RewardsDispatcher(
    private val characterRewards: List<CharacterType>,
    private val experience: Int,
) {
    fun dispatch() {
        characterRewards.forEach {
            // 0.01 plus a float in [0, 1) times 0.02 gives a value in [0.01, 0.03), already inside
            // the clamp range.
            val amount = (0.01 + Random.nextFloat() * 0.02).coerceIn(0.01, 0.04)
            CharacterMutationEvent(it, MutationAmount(amount.toFloat()), false)
                .let { Command.userMutationQueue.emit(it) }

        }

        // Sent once per dispatch, after every character event, even when the reward list is empty.
        ExperiencePointsMutationEvent(
            experience,
            ExperiencePointsMutationEvent.MutationSource.GENERIC_CAPTURE
        )
            .let { Command.userMutationQueue.emit(it) }
    }
}
