/*
 * Serves the shop item list from a five-day copy in the "storable" shared preferences, and falls
 * back to a Firestore query when that copy is missing, expired or unreadable. Before reading the
 * cache, it compares a remote config string with the locally stored one. On a mismatch it purges
 * the LocalStorage entry keyed by the query path and records the new value. Fetched documents that
 * fail to map are dropped one by one. Only a non-empty result is written back, with a fresh
 * expiry.
 */
package com.torvavo.moko.android.components.room

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.Clock
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.firebase.FirestoreClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object RoomClient {

    /**
     * The version check and the cache read run at call time, while the Firestore query starts only
     * when the returned Single is subscribed.
     */
    fun shopItems(mContext: Context): Single<List<ShopItem>> {
        val itemsType =
            object : TypeToken<ExpiringStorable<List<ShopItem>>>() {}.type
        val shopItemsQuery = FirestoreClient.AllShopItems()

        // Drop the cached items whenever the remote cache version differs from the local one
        try {
            // Any exception here is only reported to Crashlytics, and the method goes on to read
            // the cache as usual.
            val remoteValue = FirebaseRemoteConfig.getInstance().getString("cacheShopItems124d")
            val localValue = LocalStorage.get(mContext, "cacheShopItems124d")
            if (localValue != remoteValue) {
                Log.d(
                    "withCached",
                    "cacheShopItems124d expired - local value: $localValue remote value: $remoteValue"
                )
                LocalStorage.purge(mContext, shopItemsQuery.path)
                // Storing the remote value makes the next call match, so the purge happens once
                // per remote change.
                LocalStorage.store(mContext, "cacheShopItems124d", remoteValue)
            } else {
                Log.d(
                    "withCached",
                    "cacheShopItems124d cached - local value: $localValue remote value: $remoteValue"
                )
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

        // Cached items, only while they have not expired yet
        val cachedItems: List<ShopItem>? = mContext
            .getSharedPreferences("storable", Context.MODE_PRIVATE)
            .getString(shopItemsQuery.path, null)
            ?.let { json ->
                try {
                    val storable = Gson().fromJson<ExpiringStorable<List<ShopItem>>>(json, itemsType)
                    // The comparison is strict: with expiringAtEpoch 1000, a clock reading of 999
                    // returns the items, while 1000 counts as expired.
                    if (storable.expiringAtEpoch > Clock.now().millis) storable.element else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Corrupt JSON counts as a cache miss, so the network path below runs instead.
                    null
                }
            }

        // A cache hit is wrapped in Single.just, and otherwise the Firestore-backed Single is
        // used.
        return cachedItems?.let { Single.just(it) }.orElse {
            Single.create(SingleOnSubscribe<List<ShopItem>> { single ->
                shopItemsQuery.get()
                    .addOnSuccessListener(OnSuccessListener<QuerySnapshot> {
                        val items = it.documents
                            .mapNotNull { item ->
                                try {
                                    // A document that cannot be mapped is logged and skipped, so
                                    // one bad entry never fails the whole list.
                                    item.toObject(ShopItem::class.java)
                                } catch (e: Exception) {
                                    Crashlytics.logException(e)
                                    Log.w(
                                        "InvalidFirebaseScheme",
                                        "${item.reference.path} ${e.message}"
                                    )
                                    return@mapNotNull null
                                }
                            }
                        single.onSuccess(items)
                    })
                    .addOnFailureListener(OnFailureListener { exception ->
                        if (single.isDisposed.not())
                            single.onError(exception)
                    })
            }).map(Function<List<ShopItem>, List<ShopItem>> {
                // An empty list is not written back, so the next call queries Firestore again.
                if (it.isNotEmpty())
                    mContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
                        .edit()
                        .putString(
                            shopItemsQuery.path,
                            ExpiringStorable(it, Clock.now().millis + TimeUnit.DAYS.toMillis(5)).toJSON()
                        )
                        .apply()
                // The list passes through unchanged whether or not it was stored.
                it
            })
        }
    }

}
