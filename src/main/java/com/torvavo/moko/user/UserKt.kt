/*
 * Offers several ways to get the current User. Each one prefers the cached Store.currentUser and
 * otherwise loads the user by the Firebase Auth uid. The blocking path waits at most 4 seconds.
 * The Single path first takes the next userUpdates value and falls back to a direct load, which
 * also caches the user in Store. The file also holds the default wearable for each shop item type.
 */
package com.torvavo.moko.user

import com.google.firebase.auth.FirebaseAuth
import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.FirebaseFirestoreException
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

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

/**
 * Keys are the ShopItemType toString values; Glasses and Hats are present but map to null.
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
 * This prefers the cached Store.currentUser. Otherwise it loads the signed-in user, and `!!`
 * throws when nobody is signed in.
 */
fun getBlockingUser(): User {
    // This blocks the calling thread. If no user arrives within 4 seconds, the timeout surfaces as
    // an exception from blockingGet.
    return Store.currentUser ?:
        User.get(FirebaseAuth.getInstance().uid!!)
            .observeOn(executionContext)
            .subscribeOn(executionContext)
            .timeout(4, TimeUnit.SECONDS)
            .blockingGet()
}

/**
 * Reading this property runs the lookup again every time, so it can block whenever nothing is
 * cached; JvmName lets Java callers use blockingUser().
 */
val blockingUser: User
    @JvmName("blockingUser") get() = getBlockingUser()

/**
 * On error, fn is not called. Permission-denied errors are logged only as a message, and all other
 * errors are reported as exceptions. The caller owns the returned Disposable.
 */
fun <T> getUser(fn: (User) -> T): Disposable =
    getUser().subscribe(
        Consumer<User> { fn(it) },
        Consumer<Throwable> {
            if (it is FirebaseFirestoreException && it.code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                Crashlytics.log("[App] getUser PERMISSION_DENIED")
            } else {
                Crashlytics.logException(it)
            }
        }
    )

fun getUser(): Single<User> = Store.currentUser?.let { Single.just(it) }.orElse {
    // If userUpdates errors or ends without a value, the direct load runs instead; only that
    // fallback writes to Store.
    userUpdates
        .async()
        .firstOrError()
        .onErrorResumeNext(Function<Throwable, SingleSource<out User>> {
            // If nobody is signed in, the `!!` throws inside the resume function, and the Single
            // then fails.
            User.get(FirebaseAuth.getInstance().uid!!).doOnSuccess(Consumer<User> {
                Store.setUser(it)
            })
        })
}

/**
 * Always loads by uid, skipping the Store cache and never writing to it.
 */
fun getUser(uid: String): Single<User> = User.get(uid)

/**
 * Each read builds a new Single, so the cache check happens when the property is read, not when
 * the Single is subscribed.
 */
val user: Single<User>
    @JvmName("user") get() = getUser()
