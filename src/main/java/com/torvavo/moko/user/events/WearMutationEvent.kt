/*
 * User event naming a worn shop item by its type and id.
 */
package com.torvavo.moko.user.events

import com.torvavo.moko.android.components.room.ShopItem

data class WearMutationEvent(
    val wearType: ShopItem.ShopItemType,
    val wearId: String
) : UserEvent()
