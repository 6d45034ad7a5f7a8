package com.torvavo.moko

import com.google.firebase.remoteconfig.f_2

enum class MagicNumbers(val default: Number) {
    VoiceChipPrice(50);

    /**
     * Both accessors read the key by enum name, so renaming a constant changes its key.
     */
    val asDouble: Double get() = f_2.e().b(name)

    val asLong: Long get() = f_2.e().c(name)

    companion object {
        fun getDefaults(): Map<String, Any> = values().associate { it.name to it.default }
    }
}
