package com.torvavo.moko.components

import kotlin.random.Random

/**
 * nextFloat() is in [0, 1), so 0 or below never keeps and 1 or above always keeps.
 */
fun <T> T.keep(probabilityToKeep: Float): T? {
    return if (probabilityToKeep > Random.nextFloat()) {
        this
    } else {
        null
    }
}

/**
 * A function that pulls a value out of a list supplied with a probability map,
 * where every value has not only it's defined target value, but also a designated
 * probability of appearance.
 *
 * Supplied list has to follow the rule of 1. which means that when the values are
 * normalized they're total value should be equal 1.
 *
 * When no accumulated probability reaches the drawn value (e.g. the values are not
 * normalized or due to the imprecision of the double value) a random element
 * of the list is returned instead.
 *
 * Example.
 * Given a list value [mapped to pair of (value, probability)]
 * - A -> (1, 0.2)
 * - B -> (2, 0.4)
 * - C -> (3, 0.2)
 * - D -> (4, 0.2)
 *
 * Will return element A with 20% probability
 * and element B with 40% probability and so on
 */
fun <T> List<Pair<T, Double>>.normalizedPull(): T {
    val randomValue = Random.nextDouble()
    var stack = 0.0

    val found = this
        .run {
            // Running totals, e.g. 0.2, 0.4, 0.2, 0.2 become 0.2, 0.6, 0.8, 1.0.
            map { e ->
                val newStack = stack + e.second
                stack = newStack
                e.first to newStack
            }
        }
        .run {
            find { (_, stack) -> stack >= randomValue }
        }

    return if (found != null) {
        found.first
    } else {
        // An empty list makes random() throw.
        random().first // In case none of the above works as expected we're pulling and using the random value
    }
}

/**
 * Weights 1 and 3 become 0.25 and 0.75. A total of zero gives NaN shares, so a random element is
 * returned.
 */
fun <T> List<Pair<T, Int>>.weightedPull(): T {
    val totalWeight = map { it.second }.sum()
    return map { item -> item to (item.second.toDouble() / totalWeight) }.normalizedPull().first
}

@JvmName("weightedPullOf")
fun <T> weightedPull(items: List<Pair<T, Int>>): T = items.weightedPull()
