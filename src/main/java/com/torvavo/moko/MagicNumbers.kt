/*
 * Declares numeric remote config keys. Each getter reads its entry by name, and getDefaults
 * supplies the default values.
 */
package com.torvavo.moko

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

enum class MagicNumbers(val default: Number) {
    VoiceChipPrice(50);

    val asDouble: Double get() = FirebaseRemoteConfig.getInstance().getDouble(name)

    val asLong: Long get() = FirebaseRemoteConfig.getInstance().getLong(name)

    companion object {
        fun getDefaults(): Map<String, Any> = values().associate { it.name to it.default }
    }
}
