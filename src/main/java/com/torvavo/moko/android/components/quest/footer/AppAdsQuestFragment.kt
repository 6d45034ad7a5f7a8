/*
 * Loads a native ad each time the fragment resumes, turns it into an AppQuest and shows it in the
 * fragment's own layout through AdAppQuestViewBinder. onResume builds an AdLoader whose ad
 * callback releases any ad held before, keeps the new one in nativeAd and calls showAdvertisement.
 * Showing needs the fragment's view to exist. onDestroy releases the last ad.
 */
package com.torvavo.moko.android.components.quest.footer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.extension.Logger

class AppAdsQuestFragment : ReactiveFragment() {

    lateinit var container: ViewGroup

    var viewBinder = AdAppQuestViewBinder()

    /**
     * Holds the latest loaded ad so it can be destroyed when a newer one arrives or when the
     * fragment is destroyed.
     */
    private var nativeAd: UnifiedNativeAd? = null

    /**
     * Methode für das anzeigen von Werbeanzeigen
     */
    private fun showAdvertisement(ad: UnifiedNativeAd) {
        Logger.d("NativeAds: 1" + ad.headline + " 2" + ad.body + " 3" + ad.extras.toString() + " 4" + ad.adChoicesInfo.text + " 5" + ad.store + " ")
        // The ad headline serves as both the quest title and the package name. An ad that
        // carries no images is not shown.
        val image = ad.images.firstOrNull() ?: return
        val quest = AppQuest(
            ad.headline,
            ad.body,
            "Sponsored",
            image.uri.toString(),
            listOf(AppPackage(ad.headline, "sdsd"))
        )

        // If the ad arrives after the view is gone, the quest is built but not shown.
        val root = view ?: return
        viewBinder.bindView(quest, AdAppQuestViewBinder.ViewHolder(root))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.add_app_quest_layout, container, false) ?: View(context)

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to the fragment starts a new load that replaces the
        // shown ad.
        val adLoader = AdLoader.Builder(this.context, "ca-app-pub-3940256099942544/2247696110")
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                nativeAd?.destroy()
                // The previous ad is destroyed just before this reference is overwritten, so at
                // most one ad is held at a time.
                nativeAd = ad
                showAdvertisement(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .setReturnUrlsForImageAssets(true)
                    .build())
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onDestroy() {
        // Releases the held ad and clears the reference before the fragment goes away.
        nativeAd?.destroy()
        nativeAd = null
        super.onDestroy()
    }
}
