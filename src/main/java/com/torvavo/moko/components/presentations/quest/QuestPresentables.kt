/*
 * Gathers the six quest-related Triggerable objects into one list so callers can handle them as a
 * group.
 */
package com.torvavo.moko.components.presentations.quest

import com.torvavo.moko.components.trigger.Triggerable

object QuestPresentables {
    val all: List<Triggerable> = listOf(
        ThankyouForPreviousQuest,
        QuestScrollPresentable,
        MostFrequentQuestAnswer,
        FoodQuestsPresentable,
        GeoQuestPresentable,
        AppQuestPresentable
    )
}
