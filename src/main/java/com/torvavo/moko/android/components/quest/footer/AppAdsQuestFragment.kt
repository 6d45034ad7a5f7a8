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

/**
 * Loads one native ad each time the fragment resumes and shows it through the same view binder
 * used for app quests.
 */
class AppAdsQuestFragment : ReactiveFragment() {

    lateinit var container: ViewGroup

    var viewBinder = AdAppQuestViewBinder()

    /**
     * Methode für das anzeigen von Werbeanzeigen
     */
    private fun showAdvertisement(ad: UnifiedNativeAd) {
        Logger.d("NativeAds: 1" + ad.headline + " 2" + ad.body + " 3" + ad.extras.toString() + " 4" + ad.adChoicesInfo.text + " 5" + ad.store + " ")
        // The ad headline serves as both the quest title and the package name. first() throws if
        // the ad carries no images.
        val quest = AppQuest(
            ad.headline,
            ad.body,
            "Sponsored",
            ad.images.first().uri.toString(),
            listOf(AppPackage(ad.headline, "sdsd"))
        )

        // Binds into this fragment's own root view, so it must run while that view exists.
        viewBinder.bindView(quest, AdAppQuestViewBinder.ViewHolder(view!!))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.add_app_quest_layout, container, false) ?: View(context)

    /**
     * Every resume requests a fresh ad, so returning to the screen replaces the shown quest.
     */
    override fun onResume() {
        super.onResume()

        val adLoader = AdLoader.Builder(this.context, "ca-app-pub-3940256099942544/2247696110")
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                showAdvertisement(ad)
            }
            .withAdListener(object : AdListener() {
                // A failed load changes nothing, so the layout keeps whatever it showed before.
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
}
