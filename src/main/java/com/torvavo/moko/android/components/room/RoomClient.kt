package com.torvavo.moko.android.components.room

import android.content.Context
import com.crashlytics.android.a
import com.google.firebase.firestore.d0
import com.google.firebase.remoteconfig.f_2
import com.torvavo.moko.Clock
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.firebase.FirestoreClient
import d.e.b.b.i.g_2
import d.e.f.e_2
import d.e.f.x.a as TypeToken
import g.d.w
import g.d.z
import java.util.concurrent.TimeUnit

/**
 * Serves the shop items from a local cache when possible, otherwise reads them from Firestore and
 * caches a non-empty result.
 */
object RoomClient {

    fun shopItems(mContext: Context): w<List<ShopItem>> {
        val itemsType =
            object : TypeToken<ExpiringStorable<List<ShopItem>>>() {}.type
        val shopItemsQuery = FirestoreClient.AllShopItems()

        // Drop the cached items whenever the remote cache version differs from the local one
        try {
            val remoteValue = f_2.e().d("cacheShopItems124d")
            val localValue = LocalStorage.get(mContext, "cacheShopItems124d")
            if (localValue != remoteValue) {
                Log.d(
                    "withCached",
                    "cacheShopItems124d expired - local value: $localValue remote value: $remoteValue"
                )
                // This purge must run before the cache read below, so that items cached under an
                // older version are not returned.
                LocalStorage.purge(mContext, shopItemsQuery.d())
                LocalStorage.store(mContext, "cacheShopItems124d", remoteValue)
            } else {
                Log.d(
                    "withCached",
                    "cacheShopItems124d cached - local value: $localValue remote value: $remoteValue"
                )
            }
        } catch (e: Exception) {
            // A failed version check is only reported, and whatever is cached is still used.
            a.a(e)
        }

        // Cached items, only while they have not expired yet
        val cachedItems: List<ShopItem>? = mContext
            .getSharedPreferences("storable", Context.MODE_PRIVATE)
            .getString(shopItemsQuery.d(), null)
            ?.let { json ->
                try {
                    val storable = e_2().a<ExpiringStorable<List<ShopItem>>>(json, itemsType)
                    // Stored expiry and now are both epoch milliseconds. An expiry equal to now
                    // counts as expired.
                    if (storable.expiringAtEpoch > Clock.now().i()) storable.element else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Unreadable cached JSON counts as a miss and falls through to the network.
                    null
                }
            }

        // On a cache hit the Single emits at once and no query is made.
        return cachedItems?.let { w.b(it) }.orElse {
            w.a(z<List<ShopItem>> { single ->
                shopItemsQuery.a()
                    .a(g_2<d0> {
                        val items = it.d()
                            .mapNotNull { item ->
                                try {
                                    // Documents that fail to map are skipped, so one bad document
                                    // does not fail the whole list.
                                    item.a(ShopItem::class.java)
                                } catch (e: Exception) {
                                    a.a(e)
                                    Log.w(
                                        "InvalidFirebaseScheme",
                                        "${item.c().f()} ${e.message}"
                                    )
                                    return@mapNotNull null
                                }
                            }
                        single.onSuccess(items)
                    })
                    .a(d.e.b.b.i.f_2 { exception ->
                        if (single.b().not())
                            single.a(exception)
                    })
            }).b(g.d.f0.f_2<List<ShopItem>, List<ShopItem>> {
                // An empty result is never cached, so the next call queries again. A stored result
                // expires 5 days later, at now + 432,000,000 ms.
                if (it.isNotEmpty())
                    mContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
                        .edit()
                        .putString(
                            shopItemsQuery.d(),
                            ExpiringStorable(it, Clock.now().i() + TimeUnit.DAYS.toMillis(5)).toJSON()
                        )
                        .apply()
                it
            })
        }
    }

}
