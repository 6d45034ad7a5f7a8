package com.torvavo.moko.user

import com.google.firebase.auth.FirebaseAuth
import com.crashlytics.android.a
import com.google.firebase.firestore.p
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.room.MokoWear
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Glasses
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Hair
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Hats
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Shirt
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Shoes
import com.torvavo.moko.android.components.room.ShopItem.ShopItemType.Trousers
import com.torvavo.moko.executionContext
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.userUpdates

import g.d.a0
import g.d.c0.b_2
import g.d.f0.e_2
import g.d.f0.f_2
import g.d.w

import java.util.concurrent.TimeUnit

/**
 * Keys are ShopItemType names. A null value means nothing is worn in that slot.
 */
val defaultWearableState = mapOf(
    Trousers.toString() to MokoWear.UserWearable("8FOV1QmclQdvfQD0mbck"),
    Shirt.toString() to MokoWear.UserWearable("default"),
    Glasses.toString() to null,
    Hats.toString() to null,
    Hair.toString() to MokoWear.UserWearable("gutgWureSSvjOqCJzpYE"),
    Shoes.toString() to MokoWear.UserWearable("oj1PVTbj2HPo1K9YQvBU")
)

/**
 * This prefers the cached Store.CurrentUser. Otherwise it loads the signed-in user, and `!!`
 * throws when nobody is signed in.
 */
fun getBlockingUser(): User {
    return Store.CurrentUser ?:
        User.get(FirebaseAuth.getInstance().uid!!)
            .a(executionContext)
            .b(executionContext)
            .b(4, TimeUnit.SECONDS)
            .b()
}

fun <T> getUser(fn: (User) -> T): b_2 =
    getUser().a(
        e_2<User> { fn(it) },
        e_2<Throwable> {
            // PERMISSION_DENIED is reported as a fixed message. Every other error is passed on as
            // the throwable itself. fn's result is discarded.
            if (it is p && it.a() == p.a.PERMISSION_DENIED) {
                a.a("[App] getUser PERMISSION_DENIED")
            } else {
                a.a(it)
            }
        }
    )

/**
 * On a userUpdates error, this falls back to loading the signed-in user and caches it through
 * Store.setUser, so later calls return the cached user.
 */
fun getUser(): w<User> = Store.CurrentUser?.let { w.b(it) }.orElse {
    userUpdates
        .async()
        .b()
        .c(f_2<Throwable, a0<out User>> {
            User.get(FirebaseAuth.getInstance().uid!!).a(e_2<User> {
                Store.setUser(it)
            })
        })
}

/**
 * This overload skips the Store cache and never fills it.
 */
fun getUser(uid: String): w<User> = User.get(uid)
