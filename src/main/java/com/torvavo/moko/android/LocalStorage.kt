/*
 * Saves strings in the private "storable" SharedPreferences file. storeExpiring wraps a value in
 * ExpiringStorable, expiring at now plus a duration, and saves it as JSON. getOrNull parses it
 * back with Gson and returns the element only while it is unexpired. Every method uses that one
 * file.
 */
package com.torvavo.moko.android

import android.content.Context

import com.torvavo.moko.Clock
import com.torvavo.moko.extension.toJSON

import com.google.gson.Gson

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

object LocalStorage {

    fun store(mContext: Context, key: String, objectToStore: String) {
        mContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
            .edit()
            .putString(key, objectToStore)
            .apply()
    }
    operator fun get(mContext: Context, key: String): String? {
        return mContext.getSharedPreferences("storable", Context.MODE_PRIVATE).getString(key, null)
    }
    /**
     * Example: time=5, unit=MINUTES at now=1,000,000 ms stores expiringAtEpoch 1,300,000.
     */
    fun <T> storeExpiring(mContext: Context, key: String, objectToStore: T, time: Long, unit: TimeUnit) {
        mContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
            .edit()
            .putString(key, ExpiringStorable(objectToStore, Clock.now().millis + unit.toMillis(time)).toJSON())
            .apply()
    }
    /**
     * type must describe ExpiringStorable<T>, not T. Returns null if the key is absent, parsing
     * fails, the element is null or the expiry is not strictly later than now.
     */
    fun <T> getOrNull(mContext: Context, key: String, type: Type): T? {
        val jsonReturn = mContext.getSharedPreferences("storable", Context.MODE_PRIVATE).getString(key, null)
        return jsonReturn?.let {
            try {
                val storable = Gson()
                    .fromJson<ExpiringStorable<T>>(it, type)
                    ?.let { storable ->
                        storable.element?.takeIf {
                            storable.expiringAtEpoch > Clock.now().millis
                        }
                    }
                return storable
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }
    }

    /**
     * commit() writes synchronously and reports success, unlike the apply() calls above.
     */
    fun purge(mContext: Context, key: String): Boolean = mContext.getSharedPreferences("storable", Context.MODE_PRIVATE).edit().remove(key).commit()

}
