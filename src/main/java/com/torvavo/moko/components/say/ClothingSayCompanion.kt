/*
 * Picks a random line for the companion to say about its clothes and fills its tokens with the
 * user's name, the titles of the worn shirt and trousers, and today's day name. get resolves the
 * worn items against the shop catalogue and asks clothingSaySet for the candidates. It drops those
 * whose condition failed and substitutes tokens into the chosen message. Conditions and the energy
 * figure are read while the list is built, so each call reflects the user and clock at that
 * moment.
 */
package com.torvavo.moko.components.say

import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.user.User
import java.util.Locale

object ClothingSayCompanion {
    /**
     * Tokens are matched as plain text. Some templates spell _NAME_ literally instead of using
     * NAME, which holds the same text.
     */
    private const val CURRENT_SHIRT_NAME = "_CURRENT_SHIRT_"
    private const val CURRENT_TROUSERS_NAME = "_CURRENT_TROUSERS_"
    private const val NAME = "_NAME_"
    private const val DAY_OF_WEEK = "_DAY_OF_WEEK_"

    /**
     * Returns a copy of one randomly chosen candidate with its message rewritten. random() always
     * has entries to pick from, since nineteen candidates carry no condition.
     */
    fun get(user: User, itemsDatabase: List<ShopItem>): ClothingSay {
        // Worn items are keyed by the item type's string form. The stored entry supplies only the
        // id, and the title comes from the catalogue item with that id.
        val shirt = user.wear_v2[ShopItem.ShopItemType.Shirt.toString()]
        val currentShirt = itemsDatabase.firstOrNull { it.id == shirt?.id }
        val trousers = user.wear_v2[ShopItem.ShopItemType.Trousers.toString()]
        val currentTrousers = itemsDatabase.firstOrNull { it.id == trousers?.id }

        // filterNotNull discards candidates whose given condition came out false.
        return clothingSaySet(user, itemsDatabase).filterNotNull().random().let { say ->
            say.copy(
                message = say.message
                    .replace(NAME) {
                        user.name
                    }.replace(CURRENT_SHIRT_NAME) {
                        // If the user wears no shirt or its id is not in the catalogue, the
                        // fallback word is used instead. The same holds for trousers.
                        currentShirt?.title ?: "cool"
                    }.replace(CURRENT_TROUSERS_NAME) {
                        currentTrousers?.title ?: "sweet"
                    }.replace(DAY_OF_WEEK) {
                        // This lambda runs only when the message contains the day token, so the
                        // clock is read only then. It yields the day's name in the default locale.
                        Clock.nowLocal().dayOfWeek().getAsText(Locale.getDefault())
                    }
            )
        }
    }
    /**
     * Builds every candidate afresh on each call. Conditions and dust values are evaluated here,
     * not at selection. With dust 260, SAY_22 (over 200) and SAY_23 (over 250) are kept, while
     * both over-300 lines become null.
     */
    private fun clothingSaySet(user: User, itemsDatabase: List<ShopItem>): List<ClothingSay?> =
        listOf(
            ClothingSay("CLOTHING_SAY_1", "Hey, _NAME_! How do you like my $CURRENT_SHIRT_NAME t-shirt?"),
            ClothingSay("CLOTHING_SAY_2", "Ola, _NAME_! What do you think about my $CURRENT_TROUSERS_NAME trousers?"),
            ClothingSay("CLOTHING_SAY_3", "Every $DAY_OF_WEEK I love"),
            ClothingSay("CLOTHING_SAY_4", "It's weekend! Time to wear my favorite $CURRENT_SHIRT_NAME shirt!").given {
                // A false result here removes this weekend line from the draw.
                Time.isWeekend()
            },
            ClothingSay("CLOTHING_SAY_5", "Is my dear Saturday still far? I am wearing this $CURRENT_SHIRT_NAME as a celebration!").given {
                Time.isWeekday()
            },
            ClothingSay("CLOTHING_SAY_6", "Hey, check out what I am wearing today! $CURRENT_SHIRT_NAME shirt with $CURRENT_TROUSERS_NAME trousers!"),
            ClothingSay("CLOTHING_SAY_7", "Ah, I love this $CURRENT_SHIRT_NAME t-shirt! What do you think?"),
            ClothingSay("CLOTHING_SAY_8", "Thank you for buying this $CURRENT_SHIRT_NAME t-shirt for me! I love it! \uD83D\uDE0D!"),
            ClothingSay("CLOTHING_SAY_9", "Looks what I am wearing today! $CURRENT_SHIRT_NAME t-shirt you bought for me!"),
            ClothingSay("CLOTHING_SAY_10", "I feel I need more t-shirts... this $CURRENT_SHIRT_NAME one is great though!"),
            ClothingSay("CLOTHING_SAY_11", "Hey, _NAME_! Check out my fancy pansy $CURRENT_TROUSERS_NAME trousers!"),
            ClothingSay("CLOTHING_SAY_12", "Do you remember this $CURRENT_SHIRT_NAME t-shirt? Thank you :)"),
            ClothingSay("CLOTHING_SAY_13", "Do you remember this $CURRENT_TROUSERS_NAME pants? Thank you very much :)"),
            ClothingSay("CLOTHING_SAY_14", "I just love those $CURRENT_TROUSERS_NAME trousers!"),
            ClothingSay("CLOTHING_SAY_15", "I still remember the day you bought this $CURRENT_TROUSERS_NAME t-shirt for me! Haha!"),
            ClothingSay("CLOTHING_SAY_16", "Hey, _NAME_! Good morning! Check out what I am wearing! Remember?"),
            ClothingSay("CLOTHING_SAY_17", "Does this $CURRENT_SHIRT_NAME t-shirt match my $CURRENT_TROUSERS_NAME trousers?"),
            ClothingSay("CLOTHING_SAY_18", "I picked this $CURRENT_SHIRT_NAME t-shirt from my closet this morning - what do you think?"),
            ClothingSay("CLOTHING_SAY_19", "Good morning, _NAME_! I picked this $CURRENT_SHIRT_NAME t-shirt from my closet - what do you think?"),
            ClothingSay("CLOTHING_SAY_20", "Every $DAY_OF_WEEK I like to wear this $CURRENT_SHIRT_NAME t-shirt :)"),
            ClothingSay("CLOTHING_SAY_21", "Hey, remember this t-shirt? It's $CURRENT_SHIRT_NAME - you bought for me \uD83D\uDE0A"),
            ClothingSay("CLOTHING_SAY_22", "Wah, we have ${user.dust} energy points! Let's buy something to new wear?").given(
                user.dust > 200
            ),
            ClothingSay("CLOTHING_SAY_23", "Wah, we have ${user.dust} energy points! I feel this $CURRENT_SHIRT_NAME t-shirt would fit with new trousers!").given(
                user.dust > 250
            ),
            ClothingSay("CLOTHING_SAY_24", "Wow, we have ${user.dust} energy points! Let's go shopping!").given(
                user.dust > 300
            ),
            ClothingSay("CLOTHING_SAY_25", "Wow, we have ${user.dust} energy points! It's time to change this $CURRENT_SHIRT_NAME t-shirt and buy something new!").given(
                user.dust > 300
            ),
            ClothingSay("CLOTHING_SAY_25", "Morning! You know, we have ${user.dust} energy! We can afford some new clothing items!").given(
                itemsDatabase.any { it.price < user.dust }
            )
        )

    /**
     * Both overloads keep the receiver when the condition holds and return null otherwise. The
     * lambda form calls its predicate at once, so it defers nothing.
     */
    private fun ClothingSay.given(predicate: () -> Boolean): ClothingSay? {
        return if (predicate()) {
            this
        } else {
            null
        }
    }
    private fun ClothingSay.given(predicate: Boolean): ClothingSay? {
        return if (predicate) {
            this
        } else {
            null
        }
    }

    // Replaces every occurrence of the placeholder with the bolded replacement
    private fun String.replace(word: String, replacement: () -> String): String {
        var result = this
        // Replaces one occurrence per pass and calls replacement again each time, wrapping the
        // result in bold tags. For example, "_NAME_ and _NAME_" with name X becomes "<b>X</b> and
        // <b>X</b>".
        while (result.contains(word)) {
            result = result.replaceFirst(word, "<b>" + replacement() + "</b>")
        }
        return result
    }
}
