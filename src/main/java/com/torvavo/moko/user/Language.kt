/*
 * Lists the supported languages, each with a locale code and a voice-support flag; Malay, Thai and
 * Filipino are the only ones without voice support.
 */
package com.torvavo.moko.user

enum class Language(val code: String, val voiceSupport: Boolean) {
    English("en", true),
    Russian("ru", true),
    Japanese("ja", true),
    Korean("ko", true),
    /**
     * Unlike the other entries, this code carries a region qualifier.
     */
    Chinese("zh-TW", true),
    Polish("pl", true),
    Vietnamese("vi", true),
    Ukrainian("uk", true),
    Spanish("es", true),
    Malay("ms", false),
    Thai("th", false),
    Filipino("tl", false),
    Italian("it", true)
}
