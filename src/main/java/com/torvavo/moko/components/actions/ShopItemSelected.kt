/*
 * Defines an action holding a selected shop item, named "ShopItemSelected".
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.android.components.room.ShopAdapter

data class ShopItemSelected(val item: ShopAdapter.ShopItemPurchase) : Action("ShopItemSelected")
