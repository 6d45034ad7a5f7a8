/*
 * Records one shop purchase; every field has a default, so the class also has a no-argument
 * constructor.
 */
package com.torvavo.moko.android.components.room

import com.torvavo.moko.Clock

import java.util.Date

data class ShopItemReceipt (
    val shopItemId: String = "",

    val shopItemType: ShopItem.ShopItemType = ShopItem.ShopItemType.Shirt,

    val purchasePrice: Int = 0,

    val timestamp: Date = Clock.now().toDate()
)
