/*
 * Gathers the sixteen misc Triggerable objects into one list, so a caller can reach every reaction
 * in this package through a single value.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.components.trigger.Triggerable

object MiscAll {

    /**
     * A misc Triggerable left out of this list is not part of all, so a new one must be added here
     * as well.
     */
    val all: List<Triggerable> = listOf(
        OnAdsRewardPresentable,
        AccountLinkedToGoogle,
        AfterMokoHidddenFromTimeout,
        AccountNotYetLinkedToGoogle,
        EnergyShopOpened,
        BatteryLowPresentable,
        NameUpdatedPresentable,
        VoiceAbilityActivated,
        HeadphonesStateChanged,
        MediaEjectPresentable,
        PowerConnectedPresentable,
        PackageAddedPresentable,
        CameraPressedPresentable,
        WallpaperReceiverPresentable,
        RandomFactPresentable,
        ScheduledPresentable,
    )

}
