/*
 * Holds a fixed list of lines about Moko's clothes, hair and shop items.
 */
package com.torvavo.moko.components.say

object ClothingMessages {

    /**
     * The _FRUIT_ token is part of the text as written, and nothing here replaces it.
     */
    private val styleMessages = listOf(
        "What should I wear today?",
        "How do you like my outfit today?",
        "This t-shirt looks a bit old, doesn't it?",
        "I feel I need to buy a new t-shirt!",
        "I feel I need to buy new trousers!",
        "Should I dye my hair?",
        "Did you know you can use energy to purchase items for me?",
        "Does this t-shirt match my hair?",
        "Does this t-shirt match my trousers?",
        "I have nothing to wear...",
        "I feel my hair is finally growing! Thank you creator!",
        "Why do I wear this hot hoodie all the time...?",
        "Check out my swagger! I feel like a fashion star!",
        "I should get a t-shirt with a _FRUIT_ on it!",
        "I feel like a Pinterest star with your sense of fashion!",
        "A few more t-shirts and I can start an Instagram fashion page! lol",
        "Did you see the KFC hoodie in the shop? Hoho, I don't mind!"
    )

    /**
     * Exposes the same list instance as a read-only List, so callers cannot add entries through
     * it.
     */
    val all = styleMessages
}
