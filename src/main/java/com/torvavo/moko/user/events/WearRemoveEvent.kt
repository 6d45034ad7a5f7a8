/*
 * User event carrying the shop item type tied to a wear removal.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.android.components.room.ShopItem

data class WearRemoveEvent(val wearType: ShopItem.ShopItemType) : UserEvent()
