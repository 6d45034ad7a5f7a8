/*
 * The kinds of interest a Favorite has; ITEM is its default.
 */
package com.torvavo.moko.android.components.summary.favorites

enum class FavoriteCategory {
    FRUIT,
    DRINK,
    PET,
    LOCATION,
    ITEM,
    DISH
}
