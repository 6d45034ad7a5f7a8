/*
 * Declares a data Action named "WatchAdsRewardComplete" whose energy amount defaults to 3 when
 * omitted.
 */
package com.torvavo.moko.components.actions

data class WatchAdsRewardComplete(
        val energy: Int = 3
) : Action("WatchAdsRewardComplete")
