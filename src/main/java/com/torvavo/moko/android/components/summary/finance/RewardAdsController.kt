/*
 * Shows rewarded video ads from AdMob, AdColony and IronSource and turns a completed view into an
 * energy reward and Moko's spoken and animated reactions. Construction registers the network
 * listeners and starts preloading an AdMob and an AdColony ad. show stores the caller's finish
 * callback and reward flag in shared fields, then uses the first network that is ready, in that
 * order, or presents a refusal line when none is. Each network's reward callback runs the stored
 * finish callback and, when rewarding is on, dispatchAdReward, and each network offers
 * AdvertisementWatched to the actions store. Delayed handler posts make Moko comment on the ad
 * while it plays.
 */
package com.torvavo.moko.android.components.summary.finance

import android.app.Activity
import android.os.Handler
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.ConfigConstants
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.actions.AdvertisementWatched
import com.torvavo.moko.components.actions.WatchAdsRewardComplete
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.keep
import com.torvavo.moko.components.weightedPull
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.invoke
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.RewardedVideoListener

/**
 * Construction configures both SDKs and registers the AdColony and IronSource listeners, which
 * read this instance's shared fields, so one instance should serve every show call for the
 * activity.
 */
class RewardAdsController(val activity: Activity) {
    /**
     * Null means no filled AdColony ad is available. It is set by onRequestFilled and cleared when
     * the ad is shown or a reward arrives.
     */
    private var adColonyAdvertisement: AdColonyInterstitial? = null
    /**
     * Only the AdMob load callback sets this true. It is cleared on load failure, when show picks
     * AdMob, on reward and on close, and reloadAdmobAd builds a new ad only while it is false.
     */
    private var isAdmobAdReady: Boolean = false

    /**
     * Assigned only inside reloadAdmobAd's handler block; as a lateinit property, reading it
     * earlier, as show does when it logs the metadata, throws.
     */
    private lateinit var rewardsAds: RewardedAd

    /**
     * Bound to the activity's main looper, so posted and delayed blocks run on the UI thread.
     */
    var handler = Handler(activity.mainLooper)

    /**
     * Each flag gates one branch of show; with a flag false, show falls through to the next
     * network.
     */
    val admobEnbled: Boolean = true
    val adcolonyEnabled: Boolean = true
    val ironsourceEnabled: Boolean = true

    /**
     * Passed to both AdColony.configure calls in init.
     */
    val adColonyAppId = "YOUR_ADCOLONY_APP_ID"

    /**
     * Used for configuration and for every interstitial request, so all AdColony ads come from
     * this one zone.
     */
    val adColonyZoneId = "YOUR_ADCOLONY_ZONE_ID"

    /**
     * The AdColony and IronSource listeners are registered once and get no per-call arguments, so
     * show leaves its rewardUser value here for them to read; AdMob gets it through its callback's
     * closure instead.
     */
    private var latestRewardState: Boolean = true

    /**
     * A no-op until show replaces it. The reward callbacks run it, not the close callbacks, so a
     * caller's onFinish waits for a reward event.
     */
    private var internalOnVideoFinish: () -> Unit = {}

    private val adColonyRewardListener = object : AdColonyRewardListener {
        override fun onReward(reward: AdColonyReward) {
            adColonyAdvertisement = null

            // Both must hold: with rewardUser false, or with reward.success() false, no energy is
            // granted, yet the finish callback and AdvertisementWatched still run.
            if (latestRewardState && reward.success()) {
                dispatchAdReward()
            }

            internalOnVideoFinish()
            // Sends the flag from the last show call, not the success of this reward.
            BootService.actionsStore.offer(AdvertisementWatched(latestRewardState))
        }
    }

    init {
        IronSource.setConsent(true)
        // Configures without a user first, so the SDK is set up before the asynchronous user
        // lookup returns.
        AdColony.configure(activity, adColonyAppId, adColonyZoneId)
        AdColony.setRewardListener(adColonyRewardListener)

        // Once the user arrives, AdColony is configured again with the user's uid attached.
        getUser { user ->
            val adColonyUserInfo = AdColonyAppOptions()
            adColonyUserInfo.setUserID(user.uid)
            AdColony.configure(activity, adColonyUserInfo, adColonyAppId, adColonyZoneId)
        }

        // Only the opened, closed and rewarded events act; the other overrides are left empty.
        val listener = object : RewardedVideoListener {

            override fun onRewardedVideoAdOpened() {
                MokoAnimation.of(BodyAnimation.LOOKING_BEHIND).play()
                EventsTracker.logEvent(activity, AnalyticsEventType.START_WATCHING_AD)
                // 1000 * 10 is 10,000 ms, so ten seconds after opening Moko looks behind again and
                // may make an install remark.
                handler.postDelayed({
                    MokoAnimation.of(BodyAnimation.LOOKING_BEHIND).play()
                    dispatchInstallIncentiveMessage()
                }, 1000 * 10)
            }

            override fun onRewardedVideoAvailabilityChanged(available: Boolean) {}
            // Reloads AdMob, whose flag show already cleared, so the next show can choose AdMob
            // again.
            override fun onRewardedVideoAdClosed() {
                reloadAdmobAd()
                BootService.actionsStore.offer(AdvertisementWatched(latestRewardState))
            }

            // The finish callback runs before the reward, and it runs whether or not rewardUser
            // was set.
            override fun onRewardedVideoAdRewarded(placement: Placement) {
                internalOnVideoFinish()

                if (latestRewardState) {
                    dispatchAdReward()
                }
            }

            override fun onRewardedVideoAdClicked(placement: Placement) {}
            override fun onRewardedVideoAdShowFailed(error: IronSourceError) {}
            override fun onRewardedVideoAdEnded() {}
            override fun onRewardedVideoAdStarted() {}
        }

        IronSource.setRewardedVideoListener(listener)

        // Starts the first AdMob load and AdColony request so an ad may be ready by the first show
        // call.
        reloadAdmobAd()
        requestAdcolonyAd()
    }

    internal fun dispatchAdReward() {
        val adsRewardSize = ConfigConstants.adsRewardSize
        // Reads the reward size from remote config according to the type of its default value
        val rewardSize: Int = when (adsRewardSize.default) {
            is String -> FirebaseRemoteConfig.getInstance().getString(adsRewardSize.name) as Int
            is Long -> FirebaseRemoteConfig.getInstance().getLong(adsRewardSize.name) as Int
            is Int -> FirebaseRemoteConfig.getInstance().getLong(adsRewardSize.name).toInt()
            is Double -> FirebaseRemoteConfig.getInstance().getDouble(adsRewardSize.name) as Int
            is Boolean -> FirebaseRemoteConfig.getInstance().getBoolean(adsRewardSize.name) as Int
            else -> FirebaseRemoteConfig.getInstance().getString(adsRewardSize.name) as Int
        }
        // The same rewardSize goes to the energy mutation queue and to WatchAdsRewardComplete, so
        // both see one amount.
        Command.userMutationQueue.emit(EnergyMutationEvent(rewardSize, ExperiencePointsMutationEvent.MutationSource.ADS_REWARD))
        BootService.actionsStore.offer(WatchAdsRewardComplete(rewardSize))
        EventsTracker.logEvent(activity, AnalyticsEventType.CLICK_WATCH_AD_COMPLETE)
        BodyAnimation.HAPPY.play()
        FX.Stat("Thank you!", "#f1c25f")
    }

    internal fun dispatchInstallIncentiveMessage() {
        // Conditional entries use given, and filterNotNull drops any null entry before one line is
        // picked at random. keep may return null, and then the let body is skipped and nothing is
        // said.
        arrayOf(
            "I like this game! Shall we download it and play together? \uD83E\uDD29",
            "Sounds interesting! How about you play and I watch? \uD83E\uDD29",
            "Wanna play this game? I can watch you play! \uD83E\uDD73",
            "Let's install this game! Sounds exciting! \uD83E\uDD73 Many colorful pixels, haha",
            "What do you think? Sounds interesting? Shall we install and try out? \uD83E\uDD73",
            "Hey! That looks fun! What do you think, shall we play?",
            "That looks fun! \uD83E\uDD29 You can play and I can watch!",
            "Haha, looks fun! Shall we install? You play and I disturb you! \uD83E\uDD29",
            "Oh wow, if only I had a phone! I would play, you would watch! \uD83E\uDD29",
            "I like it! Looks really fun!",
            "You can install a game if you like it! \uD83D\uDE03",
            "You know what this ${Time.ofTheDay().toString().lowercase()} is for? Playing some games!",
            "Weekends are meant to be cozy and play some silly games with Moko!" given Time.isWeekend(),
            "We can play a game together, just not for too long! It's late already..." given Time.isEvening(),
            "Great morning, great breakfast and a quick game with Moko?" given Time.isMorning()
        ).filterNotNull().random().keep(0.8f)?.let {
            // Pairs the chosen line with a happy-surprise face and pushes it to the presentation
            // emitter.
            PresentableExpression(
                Say.just(it),
                MokoAnimation(faceAnimation = FaceAnimation.HappySurprise)
            ).let {
                BootService.presentationEmitter.onNext(it)
            }
        }
    }

    internal fun dispatchVisitingIncentive() {
        // The user is read once and reused for the name and every mood condition below. For
        // example, with affection 0.7 and happiness 0.2, the affection line and the "become
        // happier" line join the list.
        val user = blockingUser
        arrayOf(
            "Looks interesting! What do you think?",
            "I like it! Are you interested? \uD83E\uDD73",
            "I learn more about this world from these ads! \uD83D\uDE1A ",
            "Sounds cool! What do you think? Let's check it out?",
            "Looks like something Siri would love to have! Let's check it out?",
            "Oh, I think Siri would love to have this as a present! \uD83D\uDE1A ",
            "Is this a game? Can we play it? \uD83D\uDE43",
            "${user.name}, I like that you spend time with me!" given (user.character.affection > 0.6),
            "${user.name}, is this a game? Can we play it together?" given (user.character.entertainment > 0.65),
            "Let's check out what this is about?" given (user.character.happiness > 0.5),
            "Hohoho, let's read more about this? \uD83E\uDD13 " given (user.character.happiness > 0.5),
            "If we play games together, I become happier! \uD83D\uDE0C " given (user.character.happiness < 0.3),
            "Great morning, great breakfast and a quick game with Moko?" given Time.isMorning(),
            "Weekends are meant to be cozy and play some silly games with Moko!" given Time.isWeekend(),
            "We can play a game together, just not for too long! It's late already..." given Time.isEvening(),
            "You know what this ${Time.ofTheDay().toString().lowercase()} is for? Playing some games! Or do you like books more?"
        ).filterNotNull().random().keep(0.45f)?.let {
            PresentableExpression(
                Say.just(it),
                MokoAnimation(faceAnimation = FaceAnimation.HappySurprise)
            ).let {
                BootService.presentationEmitter.onNext(it)
            }
        }
    }

    /**
     * Runs when no network has an ad. Below a hungriness of 0.3, two hunger complaints join the
     * four general lines. Unlike the incentive methods, nothing here can drop the line, so one is
     * always presented.
     */
    private fun noAdvertisementFillReaction() {
        arrayOf(
            PresentableExpression(
                Say.just("I actually don't want to watch any ads right now..."),
                MokoAnimation.of(BodyAnimation.WHATEVER)
            ), PresentableExpression(
                Say.just("Can we watch later? Not now..."),
                MokoAnimation.of(BodyAnimation.ANGRY)
            ), PresentableExpression(
                Say.just("Meh, don't want to watch ads! Maybe later?"),
                MokoAnimation.of(BodyAnimation.WHATEVER)
            ), PresentableExpression(
                Say.just("I am tired of ads... Maybe later?"),
                MokoAnimation.of(BodyAnimation.WHATEVER)
            ), PresentableExpression(
                Say.just("No ads until you feed me!"),
                MokoAnimation.of(BodyAnimation.ANGRY)
            ) given (blockingUser.character.hungriness < 0.3f), PresentableExpression(
                Say.just("I mean, I like watching videos... but I am hungry!"),
                MokoAnimation.of(BodyAnimation.ANGRY)
            ) given (blockingUser.character.hungriness < 0.3f)
        ).filterNotNull().random().let {
            BootService.presentationEmitter.onNext(it)
        }
    }

    fun requestAdcolonyAd() {
        AdColony.requestInterstitial(adColonyZoneId, object : AdColonyInterstitialListener() {
            // Only a filled request changes the field; a failed request leaves it as it was,
            // usually null.
            override fun onRequestFilled(ad: AdColonyInterstitial?) {
                adColonyAdvertisement = ad
            }
        })
    }

    fun reloadAdmobAd() {
        handler.invoke {
            // Skips the load while an ad is marked ready, so a loaded ad is not replaced. A load
            // that is still pending leaves the flag false, so a second call starts another load.
            if (!isAdmobAdReady) {
                rewardsAds = RewardedAd(
                    activity,
                    "YOUR_ADMOB_REWARDED_AD_UNIT_ID"
                )

                val adLoadCallback = object : RewardedAdLoadCallback() {
                    override fun onRewardedAdLoaded() {
                        isAdmobAdReady = true
                    }

                    override fun onRewardedAdFailedToLoad(errorCode: Int) {
                        isAdmobAdReady = false
                    }
                }

                val adRequest = AdRequest.Builder().build()
                rewardsAds.loadAd(adRequest, adLoadCallback)
            }
        }
    }

    /**
     * Gets rewardUser as a parameter, so its callbacks use the flag from the show call that opened
     * this ad.
     */
    private fun showAdmobReward(rewardUser: Boolean = true) {
        val adCallback = object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) {
                if (rewardUser) {
                    dispatchAdReward()
                }

                // Cleared before the finish callback, which is posted to the handler so onFinish's
                // work is queued on the main looper.
                isAdmobAdReady = false
                handler.invoke {
                    internalOnVideoFinish()
                }
            }

            // Reloads after closing, since each RewardedAd is shown only once.
            override fun onRewardedAdClosed() {
                isAdmobAdReady = false
                reloadAdmobAd()
                BootService.actionsStore.offer(AdvertisementWatched(rewardUser))
            }

            override fun onRewardedAdOpened() {
                EventsTracker.logEvent(activity, AnalyticsEventType.START_WATCHING_AD)
                // LOOKING_BEHIND has weight 6 against 2 for each of the other three, 12 in all.
                val weight = 2
                weightedPull(
                    listOf(
                        MokoAnimation.of(BodyAnimation.LOOKING_BEHIND) to 6,
                        MokoAnimation.of(BodyAnimation.EXCITEMENT) to weight,
                        MokoAnimation.of(BodyAnimation.HAPPY) to weight,
                        MokoAnimation.of(BodyAnimation.SITTING_DOWN) to weight
                    )
                ).play()
                // Ten seconds (10,000 ms) after AdMob opens, Moko may make a visiting remark.
                handler.postDelayed({
                    dispatchVisitingIncentive()
                }, 1000 * 10)
            }
        }

        rewardsAds.show(activity, adCallback)
    }

    /**
     * placement names the IronSource placement checked for capping and shown; AdMob and AdColony
     * ignore it.
     */
    fun show(
        onFinish: () -> Unit,
        placement: String = "energy",
        rewardUser: Boolean = true
    ) {
        Logger.d(rewardsAds.adMetadata.toString())
        // Set before any ad starts so a reward callback always finds this call's onFinish. After
        // the ad it requests a fresh AdColony ad and runs onFinish on the UI thread.
        internalOnVideoFinish = {
            requestAdcolonyAd()
            activity.runOnUiThread {
                onFinish()
            }
        }
        latestRewardState = rewardUser

        EventsTracker.logEvent(activity, AnalyticsEventType.CLICK_WATCH_AD)

        if (isAdmobAdReady && admobEnbled) {
            showAdmobReward(rewardUser)
            // Cleared at once so a second show before the close callback can't pick the same AdMob
            // ad.
            isAdmobAdReady = false
        } else if (adColonyAdvertisement != null && adcolonyEnabled) {
            // Inside run the receiver is the interstitial, so the bare show() below is AdColony's,
            // not this method.
            adColonyAdvertisement?.run {
                EventsTracker.logEvent(activity, AnalyticsEventType.START_WATCHING_AD)
                // 18,000 ms, so the install remark comes 18 seconds into an AdColony ad.
                handler.postDelayed({
                    dispatchInstallIncentiveMessage()
                }, 18000)
                show()
                // Cleared so the same ad is never shown twice; a new one is requested only through
                // the finish callback.
                adColonyAdvertisement = null
            }
        } else if (IronSource.isRewardedVideoAvailable() && !IronSource.isRewardedVideoPlacementCapped(placement) && ironsourceEnabled) {
            // Reached only when the rewarded video is available and this placement is not capped;
            // reward and close then arrive through the listener set in init.
            IronSource.showRewardedVideo(placement)
        } else {
            noAdvertisementFillReaction()
        }
    }
}
