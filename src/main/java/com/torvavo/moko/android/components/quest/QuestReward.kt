/*
 * Turns a quest reward into user mutation events. collect emits an experience event and an energy
 * event, each only when its amount is positive, then forwards every character mutation in list
 * order onto the shared Command.userMutationQueue.
 */
package com.torvavo.moko.android.components.quest

import androidx.annotation.Keep

import com.torvavo.moko.Command
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

@Keep
data class QuestReward(val experience: Int = 0, val energy: Int = 0,
                       val characterMutation: List<CharacterMutationEvent> = emptyList()) {

    fun collect() {
        // Zero or negative amounts emit nothing, so a default QuestReward() only forwards its
        // character mutations.
        if (experience > 0) {
            Command.userMutationQueue.emit(
                    ExperiencePointsMutationEvent(experience,
                            ExperiencePointsMutationEvent.MutationSource.APP_QUEST))
        }
        if (energy > 0) {
            Command.userMutationQueue.emit(
                    EnergyMutationEvent(energy,
                            ExperiencePointsMutationEvent.MutationSource.APP_QUEST))
        }
        characterMutation.forEach {
            Command.userMutationQueue.emit(it)
        }
    }

}
