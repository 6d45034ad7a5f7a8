/*
 * Sends clothing changes to the Unity scene, one ApplySingle message to GirlObj per piece, as JSON
 * built from UnityWearable. Wear fetches the shop catalogue through RoomClient, then matches each
 * of the user's saved wear_v2 entries to a ShopItem and either dresses or clears that slot.
 * TryWear and Remove can also be called on their own to change a single slot.
 */
package com.torvavo.moko.android.components.room

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.User
import com.unity3d.player.UnityPlayer

import io.reactivex.disposables.Disposable

object MokoWear {

    fun TryWear(unityWearable: UnityWearable) {

        UnityPlayer.UnitySendMessage("GirlObj", "ApplySingle", unityWearable.toJSON())
    }

    fun TryWear(shopItem: ShopItem) {
        // An empty textureId is sent as the string "null", the same marker Remove uses for an
        // empty slot.
        UnityPlayer.UnitySendMessage("GirlObj", "ApplySingle",
                UnityWearable(
                        shopItem.type.unityId,
                        shopItem.objectId,
                        if (shopItem.textureId.isEmpty()) "null" else shopItem.textureId
                ).toJSON()
        )
    }

    /**
     * Serialised with toJSON for the Unity side; wearableType carries the item type's unityId.
     */
    data class UnityWearable(
            // Unity ID
            val wearableType: Int,
            val objectId: String,
            val textureId: String)


    fun Remove(type: ShopItem.ShopItemType) {
        UnityPlayer.UnitySendMessage("GirlObj", "ApplySingle",
                UnityWearable(type.unityId, "null", "null").toJSON())
    }

    /**
     * Errors from the catalogue request are only logged to Crashlytics; the caller must keep the
     * returned Disposable and dispose it.
     */
    fun Wear(user: User, context: Context): Disposable {
        val disposable = RoomClient.shopItems(context).subscribe({

            Wear(user, it)

        }, {
            Crashlytics.logException(it)
        })

        return disposable
    }


    val shortOutfits = listOf("kGUevwL1QnXtknhWZLju")

    fun Wear(user: User, items: List<ShopItem>){
        val listOfItems = items.associateBy {
            it.id
        }

        // An outfit counts as worn only when the entry exists and its id is not the string "null";
        // a saved id of "null" makes hasOutfit false.
        val hasOutfit = (user.wear_v2[ShopItem.ShopItemType.Outfit.toString()]?.id ?: "null") != "null"

        var shopItemTypes = ShopItem.ShopItemType.values().toMutableList()

        // Outfit excludes shirt and trousers: with an outfit those two slots are skipped, so they
        // are neither worn nor cleared; without one, the outfit slot is skipped.
        if (hasOutfit){
            shopItemTypes.remove(ShopItem.ShopItemType.Shirt)
            shopItemTypes.remove(ShopItem.ShopItemType.Trousers)
        } else {
            shopItemTypes.remove(ShopItem.ShopItemType.Outfit)
        }

        Log.d("Unity", shopItemTypes.toString())

        // A type with no saved entry gets a Remove message, while a saved id missing from the
        // catalogue yields null and is dropped by filterNotNull.
        val listItems = shopItemTypes.map { t -> val wearable = user.wear_v2[t.toString()]
            if (wearable == null) {
                MokoWear.Remove(ShopItem.ShopItemType.of(t.toString()))
                // Wearable is removed
                null
            } else {
                listOfItems[wearable.id]
            }
        }.filterNotNull()

        listItems.forEach {
            MokoWear.TryWear(it)
        }

        Logger.i("onWearCalled")
    }

    data class UserWearable (
            val id: String = ""
    )
}
