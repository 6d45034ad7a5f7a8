/*
 * Pairs a display name with a package name. Because every field has a default, the class also has
 * a no-argument constructor. The companion names a few well-known apps by their store package
 * names.
 */
package com.torvavo.moko.components.appusage

/**
 * An app by its display name and Android package name; also stored in app quests.
 */
data class AppPackage(val name: String = "", val packageName: String = "") {
    /**
     * Data-class equality compares both fields, so an AppPackage equals one of these only if its
     * name matches too.
     */
    companion object {
        val youtube = AppPackage("YouTube", "com.google.android.youtube")
        val spotify = AppPackage("Spotify", "com.spotify.music")
        val replika = AppPackage("Replika", "ai.replika.app")
        val netflix = AppPackage("Netflix", "com.netflix.mediaclient")
        val twitch = AppPackage("Twitch", "tv.twitch.android.app")
        val tinder = AppPackage("Tinder", "com.tinder")
        val tikTok = AppPackage("TikTok", "com.zhiliaoapp.musically")
        val instagram = AppPackage("Instagram", "com.instagram.android")
        val twitter = AppPackage("Twitter", "com.twitter.android")
    }
}
