/*
 * Produces a fixed set of food chatter lines whose blanks are filled with random picks from the
 * Food pools. Every pick is drawn while the list is built, so each call returns freshly randomised
 * text. Two slots in one line draw independently and can land on the same word.
 */
package com.torvavo.moko.components.say

object FoodMessages {

    /**
     * Returns all twenty lines, not a single one, so every call makes about thirty random draws
     * even if only one line is used. The _FAVFOOD_ and _SOCIALNETWORK_ tokens are left in the
     * text, and nothing here replaces them.
     */
    fun generateFoodMessages(): List<String> = listOf(
        "Time to make some ${Food.fruits.random()} ${Food.fruit_product.random()}!",
        "Time to make some ${Food.fruits.random()} ${Food.fruit_product.random()} with em... ${Food.food.random()}?",
        "To show my love, I will make for you ${Food.fruits.random()} ${Food.food.random()}!",
        "Learning how to make ${Food.fruits.random()} mixed with ${Food.food.random()}! " +
                "Would you like some?",
        "I heard humans like to eat " +
                "${Food.fruits.random()} with ${Food.food.random()}! " +
                "Right?",
        "I want some _FAVFOOD_ ${Food.fruit_product.random()}!",
        "I miss _FAVFOOD_ ${Food.fruit_product.random()}! Let's eat!",
        "I was making ${Food.fruits.random()} ${Food.fruit_product.random()}!",
        "Making a secret dish... Ok, it's ${Food.food.random()} ${Food.fruit_product.random()}!",
        "I made ${Food.food.random()} & ${Food.fruits.random()} " +
                "${Food.fruit_product.random()}! Want some?",
        "I'd love to try ${Food.food.random()} & ${Food.fruit_product.random()}!",
        "I saw on _SOCIALNETWORK_ a photo of very tasty ${Food.fruits.random()} " +
                "${Food.fruit_product.random()}!",
        "_SOCIALNETWORK_ is full of ${Food.fruits.random()} " +
                "${Food.fruit_product.random()} photos recently!",
        "Made ${Food.food.random()} & ${Food.fruit_product.random()}! Going to post on _SOCIALNETWORK_!",
        "There are not enough photos of _FAVFOOD_ on _SOCIALNETWORK_!",
        "Would you like me to teach you how to make ${Food.food.random()} & " +
                "${Food.fruit_product.random()}?",
        "Siri doesn't like my ${Food.fruits.random()} ${Food.food.random()}...",
        "I'm making ${Food.fruits.random()} ${Food.food.random()} for Siri!",
        "Hey Google, make me a sandwich!",
        "Did you know that French fries are actually not from France? " +
                "Ho-ho-ho! That makes me hungry"
    )
}
