/*
 * Models one purchasable item as read from a Firestore document, with a default for every
 * property. The nested category enum pairs each constant with a numeric id and maps it to a
 * display color and a drawable icon.
 */
package com.torvavo.moko.android.components.room

import android.graphics.Color
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import java.util.Date

/**
 * Because every parameter has a default, Kotlin generates the no-argument constructor that
 * Firestore's toObject needs.
 */
data class ShopItem(
    val id: String = "",
    val type: ShopItemType = ShopItemType.Hair,
    val objectId: String = "",
    val textureId: String = "",
    val title: String = "",
    val price: Int = 0,
    val level: Int = 0,
    val available: Boolean = true,
    val minVersion: Int = 1,
    val exclusiveFor: List<String> = listOf(),
    // two months before now
    val addedOn: Date = Clock.now().minusMonths(2).toDate()
) {
    /**
     * The ids do not follow declaration order, and All carries -1.
     */
    enum class ShopItemType(val unityId: Int) {
        Hair(2),
        Shirt(0),
        Outfit(9),
        Trousers(1),
        Shoes(3),
        Glasses(4),
        Hats(5),
        FaceAccessory(8),
        All(-1);

        /**
         * The when has no else branch, so adding a constant will not compile until it has a color
         * here. Four categories share one value.
         */
        fun color() = when (this) {
            Hair -> Color.parseColor("#E91E63")
            Shirt -> Color.parseColor("#FF9800")
            Outfit -> Color.parseColor("#8800e7")
            Trousers -> Color.parseColor("#269dff")
            Shoes -> Color.parseColor("#1E88E5")
            Glasses -> Color.parseColor("#607D8B")
            Hats -> Color.parseColor("#607D8B")
            FaceAccessory -> Color.parseColor("#607D8B")
            All -> Color.parseColor("#607D8B")
        }

        /**
         * Four categories share the clothes pin icon.
         */
        fun resourceId(): Int = when (this) {
            Hair -> R.drawable.scissors_icon
            Shirt -> R.drawable.shirt_icon
            Outfit -> R.drawable.ic_stars_black_24dp
            Trousers -> R.drawable.jeans_icon
            Shoes -> R.drawable.shoe_icon
            Glasses -> R.drawable.clothes_pin_icon
            Hats -> R.drawable.clothes_pin_icon
            FaceAccessory -> R.drawable.clothes_pin_icon
            All -> R.drawable.clothes_pin_icon
        }

        companion object {
            /**
             * valueOf is case-sensitive and throws IllegalArgumentException for any other string,
             * so "Hair" works but "hair" throws.
             */
            fun of(value: String) = valueOf(value)
        }
    }


}
