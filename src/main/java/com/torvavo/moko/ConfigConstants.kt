/*
 * Declares remote config keys with their default values. get reads a key from the remote config
 * instance, and getDefaults supplies the defaults map that is merged into defaultConfig.
 */
package com.torvavo.moko

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

enum class ConfigConstants(val default: Any) {
    prdVersion(124),
    maxRevivalAttempts(3),
    sentimentThreshold(0.65),
    adsRewardSize(2),
    cacheAllQuests("default"),
    cacheShopItems("default"),
    switchPajamas(0);

    // The remote config getter is chosen by the type of the default value
    inline fun <reified T> get(): T {
        // Keys are the entry names, so renaming an entry changes which remote key is read.
        return when (default) {
            is String -> FirebaseRemoteConfig.getInstance().getString(name)
            is Long -> FirebaseRemoteConfig.getInstance().getLong(name)
            is Int -> FirebaseRemoteConfig.getInstance().getLong(name)
            is Double -> FirebaseRemoteConfig.getInstance().getDouble(name)
            is Boolean -> FirebaseRemoteConfig.getInstance().getBoolean(name)
            else -> FirebaseRemoteConfig.getInstance().getString(name)
        } as T
    }

    companion object {
        /**
         * Maps each entry name to its default value, for example prdVersion to 124.
         */
        fun getDefaults(): Map<String, Any> = values().associate { it.name to it.default }
    }
}
