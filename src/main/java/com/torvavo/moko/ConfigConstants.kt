package com.torvavo.moko

import com.google.firebase.remoteconfig.f_2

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
        // The getter is picked by the default's runtime type, and Int and Long share one. Any
        // other type falls back to the String getter.
        return when (default) {
            is String -> f_2.e().d(name)
            is Long -> f_2.e().c(name)
            is Int -> f_2.e().c(name)
            is Double -> f_2.e().b(name)
            is Boolean -> f_2.e().a(name)
            else -> f_2.e().d(name)
        } as T
    }

    companion object {
        fun getDefaults(): Map<String, Any> = values().associate { it.name to it.default }
    }
}
