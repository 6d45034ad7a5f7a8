/*
 * Word pools for random food phrases: fruits, things made from fruit, and general dishes.
 * FoodMessages fills each slot with one random() entry from a pool.
 */
package com.torvavo.moko.components.say

object Food {
    val fruits = listOf(
        "raspberry", "strawberry", "orange", "lemon", "pineapple", "apple", "watermelon", "kiwi",
        "grape", "tomato", "cherry", "banana", "peach", "plum",
        "blueberry", "cranberry", "guava", "papaya", "mango", "pomelo", "avocado"
    )

    val fruit_product = listOf(
        "cake", "salad", "ice-cream", "pudding", "pie", "dessert", "lemonade",
        "infused coffee", "infused tea", "milkshake", "juice", "donuts"
    )

    val food = listOf(
        "potato", "pasta", "kimchi", "tofu", "sushi",
        "french fries", "hamburger", "hotdog", "dumplings", "chicken nuggets",
        "omelette", "pizza", "lasagna", "noodles", "pancakes", "kimchi",
    )

}
