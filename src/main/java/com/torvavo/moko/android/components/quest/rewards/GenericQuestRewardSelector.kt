/*
 * Maps free-text answers to at most one character type by keyword matching and bundles it, plus a
 * happiness entry, with a fixed experience amount into a RewardsDispatcher. The keyword table is
 * scanned in its listed order for each answer, so where a keyword sits in the list decides which
 * type wins when several match.
 */
package com.torvavo.moko.android.components.quest.rewards

import com.torvavo.moko.Constants
import com.torvavo.moko.components.keep
import com.torvavo.moko.components.character.CharacterType

object GenericQuestRewardSelector {
    /**
     * Ordered keyword-to-type pairs; some keywords appear more than once with the same or a
     * different type, and since selection keeps the first match, an earlier entry wins.
     */
    val characteMutations = mutableListOf(
        "food" to CharacterType.FOOD,
        "tree" to CharacterType.ADVENTURE,
        "meme" to CharacterType.FUN,
        "footwear" to CharacterType.ADVENTURE,
        "flower" to CharacterType.AFFECTION,
        "animal" to CharacterType.HAPPINESS,
        "pen" to CharacterType.FUN,
        "pet" to CharacterType.HAPPINESS,
        "dessert" to CharacterType.FOOD,
        "dish" to CharacterType.FOOD,
        "burger" to CharacterType.FOOD,
        "meal" to CharacterType.FOOD,
        "fruit" to CharacterType.FOOD,
        "drink" to CharacterType.FOOD,
        "drink" to CharacterType.HAPPINESS,
        "car" to CharacterType.ADVENTURE,
        "grass" to CharacterType.ADVENTURE,
        "ocean" to CharacterType.ADVENTURE,
        "sky" to CharacterType.ADVENTURE,
        "ball" to CharacterType.ADVENTURE,
        "street" to CharacterType.ADVENTURE,
        "rock" to CharacterType.ADVENTURE,
        "bird" to CharacterType.ADVENTURE,
        "mammal" to CharacterType.ADVENTURE,
        "plant" to CharacterType.ADVENTURE,
        "muscle" to CharacterType.ADVENTURE,
        "juice" to CharacterType.FOOD,
        "bottle" to CharacterType.FOOD,
        "water" to CharacterType.FOOD,
        "water" to CharacterType.FOOD,
        "ingredient" to CharacterType.FOOD,
        "bed" to CharacterType.AFFECTION,
        "rose" to CharacterType.AFFECTION,
        "heart" to CharacterType.AFFECTION,
        "gift" to CharacterType.AFFECTION,
        "ring" to CharacterType.AFFECTION,
        "accessory" to CharacterType.AFFECTION,
        "rabbit" to CharacterType.AFFECTION,
        "donut" to CharacterType.AFFECTION,
        "fastfood" to CharacterType.AFFECTION,
        "junk food" to CharacterType.AFFECTION,
        "media" to CharacterType.FUN,
        "tv" to CharacterType.FUN,
        "film" to CharacterType.FUN,
        "electronics" to CharacterType.FUN,
        "computer" to CharacterType.FUN,
        "phone" to CharacterType.FUN,
        "technology" to CharacterType.FUN,
        "movie" to CharacterType.FUN,
        "cartoon" to CharacterType.FUN,
        "anime" to CharacterType.FUN,
        "music" to CharacterType.FUN,
        "album" to CharacterType.FUN,
        "book" to CharacterType.FUN,
        "gadget" to CharacterType.FUN,
        "display" to CharacterType.FUN,
        "actor" to CharacterType.FUN,
        "puppy" to CharacterType.FUN,
        "animal" to CharacterType.FUN,
        "drawing" to CharacterType.FUN,
        "hobby" to CharacterType.FUN,
        "racing" to CharacterType.FUN,
        "piano" to CharacterType.FUN,
        "instrument" to CharacterType.FUN,
        "dancing" to CharacterType.FUN,
        "video" to CharacterType.FUN,
        "video" to CharacterType.FUN,
        "animation" to CharacterType.FUN,
        "animation" to CharacterType.FUN,
        "art" to CharacterType.FUN,
    )

    /**
     * Result has at most one matched type followed by the happiness entry; with no answers or no
     * matches only the happiness entry remains.
     */
    fun selectFrom(answers: List<String>): RewardsDispatcher {
        // Match answers against keywords in both directions, keep the first matched type
        val characterRewards = answers.flatMap { mainAnswerTopic ->
            characteMutations
                .filter {
                    // Case-insensitive substring test both ways: "Sunflowers" contains "flower"
                    // (AFFECTION), and "pe" is inside "pen" and "pet", giving FUN first because
                    // "pen" is listed earlier. An empty answer is contained in every keyword, so
                    // it yields FOOD from the first entry.
                    it.first.contains(mainAnswerTopic, true) || mainAnswerTopic.contains(it.first, true)
                }
                .map { it.second }
        }.distinct().take(1) + listOfNotNull(CharacterType.HAPPINESS.keep(0.3f))

        // Experience is the same constant whatever the answers matched.
        return RewardsDispatcher(characterRewards, Constants.GenericCaptureExperience)
    }
}
