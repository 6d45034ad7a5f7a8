package com.torvavo.moko.components.actions

/**
 * An action carrying a reward flag. Data equality compares only that flag, never the time.
 */
data class AdvertisementWatched(val rewared: Boolean) : Action("AdvertisementWatched")
