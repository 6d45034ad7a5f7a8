/*
 * Defines the fixed shop categories, each a title plus a predicate over ShopItem; the list order
 * sets the adapter's row positions, with all first as the default selection.
 */
package com.torvavo.moko.android.components.room

object Room {
    data class Category(val title: String, val filter: (ShopItem) -> Boolean)
    /**
     * Matches only items with level 1 or more, so a level 0 item never shows under All but can
     * still match its type category.
     */
    val all = Category ("All") { t -> t.level >= 1}
    private val accessories = listOf(ShopItem.ShopItemType.Hats, ShopItem.ShopItemType.Glasses, ShopItem.ShopItemType.FaceAccessory)

    val categories = listOf(
            all,
            Category ("Special") { t -> t.type == ShopItem.ShopItemType.Outfit},
            Category ("Shirts") { t -> t.type == ShopItem.ShopItemType.Shirt},
            Category ("Trousers") { t -> t.type == ShopItem.ShopItemType.Trousers},
            Category ("Hair") { t -> t.type == ShopItem.ShopItemType.Hair},
            Category ("Shoes") { t -> t.type == ShopItem.ShopItemType.Shoes},
            Category ("Accessories") { t -> t.type in accessories}
    )
}
