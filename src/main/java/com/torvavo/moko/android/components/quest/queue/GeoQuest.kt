/*
 * Describes a location-based quest as an immutable value: a target place and its reward, plus the
 * objectId, GEO type and expiration that the sealed QuestTask base requires. Every property has a
 * default, so an instance can be built with no arguments.
 */
package com.torvavo.moko.android.components.quest.queue

import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.android.service.location.Location
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.user.events.CharacterMutationEvent
import java.util.Date

/**
 * The expiration default calls Clock.now() for each instance built without one, so it is the
 * creation moment. The default reward is 15 experience, no energy and a 0.05 ADVENTURE mutation.
 */
data class GeoQuest(
    val place: GeoQuestPlace = GeoQuestPlace(),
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
    override val type: QuestType = QuestType.GEO,
    override val expiration: Date = Clock.now().toDate()
) : QuestTask() {
    /**
     * Keeps id and place_id as separate fields.
     */
    data class GeoQuestPlace(
        val id: String = "",
        val name: String = "",
        val location: Location = Location(),
        val place_id: String = "",
        val photos: List<String> = listOf(),
        val types: List<String> = listOf()
    )
}
