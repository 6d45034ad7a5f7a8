package com.torvavo.moko

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * This enum defines a value that can only be switched ON or OFF,
 * read from remote config
 */
enum class Switch(val default: Boolean) {
    SwitchVoice(false);

    /**
     * Read on every access, not cached, and the key is the enum name.
     */
    val get: Boolean get() = FirebaseRemoteConfig.getInstance()
        .getBoolean(name)

    companion object {
        fun getDefaults(): Map<String, Any> = values().associate { it.name to it.default }
    }
}
