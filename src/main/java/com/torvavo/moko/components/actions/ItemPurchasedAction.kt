/*
 * Defines an action holding a purchased shop item, named "ItemPurchased".
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.room.ShopAdapter

data class ItemPurchasedAction(val item: ShopAdapter.ShopItemPurchase) : Action("ItemPurchased")
