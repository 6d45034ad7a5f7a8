/*
 * Drives the finance summary card: it inflates the layout asynchronously, wires its buttons, and
 * keeps the dust balance, the silo meter, the energy refill countdown and a dust history chart up
 * to date. Callers get the view through requestView, which inflates once and caches it in
 * viewHolder. setupInflatedView binds the lateinit view fields before viewHolder is set, so code
 * that checks viewHolder can touch them. User changes arrive through update, the chart is filled
 * once from Firestore during inflation, and the host's onResume, onPause and onDestroy start and
 * stop the countdown and subscriptions.
 */
package com.torvavo.moko.android.components.summary.finance

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.app.NotificationManagerCompat
import com.crashlytics.android.Crashlytics
import com.google.android.material.card.MaterialCardView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.robinhood.spark.SparkView
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.ConfigConstants
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.SimplePopup
import com.torvavo.moko.android.components.buyenergy.BuyEnergyFragment
import com.torvavo.moko.android.service.notifications.UserPropertiesNotificationType
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.CharacterAnimation
import com.torvavo.moko.components.animation.EmotionChange
import com.torvavo.moko.components.animation.Emotions
import com.torvavo.moko.extension.ViewPatch
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.invoke
import com.torvavo.moko.report.UserHistoricalState
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.SiloTransferEvent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Needs both a Context for resources and toasts and the MainActivity for its rewarded ads
 * controller.
 */
class FinanceStatsController(
    val context: Context,
    val activity: MainActivity
) {

    companion object {
        /**
         * Full silo level: it is the denominator in the value/5 label, and reaching it turns the
         * label accent-colored and starts the shake.
         */
        private const val maxSilo = 5
    }

    /**
     * Holds the Firestore history subscription so onDestroy can dispose it.
     */
    internal val disposable = CompositeDisposable()
    /**
     * Set only after inflation has finished and the views are bound; while null the lateinit view
     * fields may be unset, so update, onTick and bounceAdsButton return early.
     */
    internal var viewHolder: View? = null
    /**
     * Main-looper handler used to apply the change percentage text and color.
     */
    internal val handler = Handler(context.mainLooper)

    private lateinit var openShop: MaterialCardView
    private lateinit var whyPay: TextView
    private lateinit var currentDustView: TextView

    internal lateinit var energyBoostProgress: ProgressBar
    private lateinit var energyBoostTextView: TextView

    internal lateinit var energyIncreaseProgress: ProgressBar
    internal lateinit var energyIncreaseTextView: TextView


    internal lateinit var adsText1: TextView
    private lateinit var adsButton: MaterialCardView
    /**
     * The layout is inflated off the main thread and delivered back on the UI thread, where the
     * views are bound before fn runs; no parent is passed, so attaching the view is left to the
     * caller.
     */
    private fun inflateView(fn: (View) -> Unit) {
        AsyncLayoutInflater(context)
            .inflate(R.layout.summary_finance_stat, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
                override fun onInflateFinished(view: View, resId: Int, parent: ViewGroup?) {
                    setupInflatedView(view)
                    fn(view)
                }
            })
    }

    /**
     * Redraws the silo meter for a level from 0 to maxSilo, animating the bar over durationMs
     * unless it is zero.
     */
    private fun setSiloTo(value: Int, durationMs: Long = 1000) {
        if (value == maxSilo) {
            energyBoostTextView.setTextColor(context.getColor(R.color.colorAccent))
            val animation: Animation = AnimationUtils.loadAnimation(energyBoostTextView.context, R.anim.shake_anim)
            animation.repeatMode = Animation.REVERSE
            // The shake repeats until the next call with a non-full level clears it.
            animation.repeatCount = Animation.INFINITE
            energyBoostProgress.startAnimation(animation)
        } else {
            energyBoostTextView.setTextColor(Color.parseColor("#999999"))
            energyBoostProgress.clearAnimation()
        }
        val text = "$value/$maxSilo"
        // Flips only when the label changes, so repeated updates at the same level don't replay
        // the flip animation.
        if (energyBoostTextView.text != text) {
            ViewPatch.flipTo(energyBoostTextView, text)
        }
        // The bar moves 200 units per silo point: level 3 gives 600, a full silo of 5 gives 1000.
        val progress = value * 100 * 2
        // Zero jumps straight to the value; otherwise ObjectAnimator animates the progress
        // property from its current value.
        if (durationMs == 0L) {
            energyBoostProgress.progress = progress
        } else {
            ObjectAnimator.ofInt(energyBoostProgress, "progress", progress).setDuration(durationMs).start()
        }
    }

    /**
     * Binds every view and click handler of the freshly inflated layout, then starts the one-time
     * history load for the chart.
     */
    private fun setupInflatedView(view: View) {
        val open_shop = view.findViewById<MaterialCardView>(R.id.open_shop)
        open_shop.setOnClickListener {
            MainActivity.fragmentRequestHandler.onNext(BuyEnergyFragment())
        }
        openShop = open_shop

        val whyPay = view.findViewById<TextView>(R.id.why_pay)
        whyPay.setOnClickListener {
            MainActivity.popup.onNext(SimplePopup(
                "Artificial Intelligence\nis very expensive",
                "It costs us over 7 USD for every 1000 photo recognition requests. We give 12 free energy points to every user every single day. That means, for 3000 users we are giving away 500 USD every single day!\n\nAt this point we are losing money and ad revenue doesn't cover even 10% of the costs."
            ))
        }
        this.whyPay = whyPay

        this.currentDustView = view.findViewById(R.id.coin_balance_value)

        this.energyBoostProgress = view.findViewById(R.id.energy_boost_progress)
        this.energyBoostTextView = view.findViewById(R.id.energy_boost_textview)

        this.energyIncreaseProgress = view.findViewById(R.id.energy_increase_progress)
        this.energyIncreaseTextView = view.findViewById(R.id.energy_increase_textview)

        adsText1 = view.findViewById(R.id.ads_text1)
        val adsButton = view.findViewById<MaterialCardView>(R.id.ads_button)
        // Shows a rewarded ad; its callback relabels the prompt so it invites another watch.
        adsButton.setOnClickListener {
            activity.rewardAdsController.show({
                adsText1.text = "Watch again for"
            })
        }
        val rewardSize = adsButton.findViewById<TextView>(R.id.rewardSize)
        // Remote config lookup picked by the type of the constant's default value
        val rewardSizeConfig = ConfigConstants.adsRewardSize
        val rewardSizeValue: Int = when (rewardSizeConfig.default) {
            is String -> FirebaseRemoteConfig.getInstance().getString(rewardSizeConfig.name) as Int
            is Long -> FirebaseRemoteConfig.getInstance().getLong(rewardSizeConfig.name) as Int
            is Int -> FirebaseRemoteConfig.getInstance().getLong(rewardSizeConfig.name).toInt()
            is Double -> FirebaseRemoteConfig.getInstance().getDouble(rewardSizeConfig.name) as Int
            is Boolean -> FirebaseRemoteConfig.getInstance().getBoolean(rewardSizeConfig.name) as Int
            else -> FirebaseRemoteConfig.getInstance().getString(rewardSizeConfig.name) as Int
        }
        rewardSize.text = rewardSizeValue.toString()
        this.adsButton = adsButton


        // Tapping the silo bar collects its dust, using the latest user from getUser.
        energyBoostProgress.setOnClickListener {
            getUser {
                // An empty or negative silo collects nothing and only plays the sad searching
                // animation.
                if (it.dustCilo <= 0) {
                    Toast.makeText(context, "Energy silo is empty", Toast.LENGTH_SHORT).show()
                    CharacterAnimation("Searching Pockets").withMouth(Emotions.Mouth.MOUTH_SAD).play()
                    EmotionChange.default().withStartingDelay(4000L)
                    return@getUser
                }
                // Send the event to the backend
                EventsTracker.logEvent(context, AnalyticsEventType.DUST_COLLECTED)
                // Cancel the possible scheduled notification
                NotificationManagerCompat.from(context).cancel(UserPropertiesNotificationType.DUST_SILO_FULL.id)

                // Queues a transfer of the whole current silo amount; the reset animation below
                // does not wait for it to complete.
                Command.userMutationQueue.emit(SiloTransferEvent(it.dustCilo))

                // The bar grows and fades out, then snaps to 60% scale, shows level 0, and bounces
                // back to full size and opacity.
                energyBoostProgress.animate()
                    .scaleY(1.6f)
                    .scaleX(1.6f)
                    .alpha(0f)
                    .setInterpolator(AnticipateInterpolator())
                    .setDuration(300L)
                    .withEndAction {
                        energyBoostProgress.scaleX = 0.6f
                        energyBoostProgress.scaleY = 0.6f
                        setSiloTo(0)
                        energyBoostProgress.animate()
                            .alpha(1f)
                            .scaleY(1.0f)
                            .scaleX(1.0f)
                            .setInterpolator(BounceInterpolator())
                            .setDuration(600L)
                            .start()
                    }
                    .start()
            }
        }

        // Builds the chart from the user's 30 newest stats documents, taken newest first by
        // timestamp.
        getUser { user ->
            val historicalQuery = FirebaseFirestore.getInstance()
                .collection("stats/${user.uid}/user")
                .orderBy(
                    "timestamp",
                    Query.Direction.DESCENDING
                )
                .limit(30)

            // Wraps the Firestore task callbacks in a Single so the result can be subscribed to
            // and disposed.
            Single.create<List<UserHistoricalState>> { done ->
                historicalQuery.get()
                    .addOnSuccessListener { snap ->
                        snap.documents.mapNotNull { doc ->
                            try {
                                doc.toObject(UserHistoricalState::class.java)
                            } catch (e: Exception) {
                                // A document that fails to map is logged and dropped, so one bad
                                // entry doesn't fail the whole list.
                                Crashlytics.logException(e)
                                null
                            }
                        }.let { states ->
                            done.onSuccess(states)
                        }
                    }
                    .addOnFailureListener { e ->
                        if (!done.isDisposed)
                            // Reported only while still subscribed, because onError on a disposed
                            // emitter goes to RxJava's global error handler.
                            done.onError(e)
                    }
            }
            .subscribe({ states ->

                val lastSevenDaysDust = states.map { it.dust }
                    .reversed()
                    .toMutableList()
                // Reversing puts the oldest entry first, and the live balance is appended as the
                // newest point, so the list holds up to 31 values.
                lastSevenDaysDust.add(user.dust)

                // The chart fades in over one second once its adapter is set.
                view.findViewById<SparkView>(R.id.coins_chart)?.let {
                    it.adapter = FinanceStatsAdapter(
                        lastSevenDaysDust
                            .map { i -> i.toFloat() }
                            .toFloatArray().let { a ->
                                if (a.isEmpty()) listOf(0f, user.dust.toFloat()).toFloatArray() else a
                            }
                    )

                    it.alpha = 0f
                    it.animate()
                        .alpha(1f)
                        .setDuration(1000)
                        .start()
                }

                // Percentage change of the last 7 entries against the 7 entries before them
                view.findViewById<TextView>(R.id.coin_balance_change)?.apply {
                    // Example: last seven entries summing to 140 against 100 for the seven before
                    // them gives 40.00%; with fewer than 14 entries or a zero previous total the
                    // change shows 0.00.
                    val lastSevenDaysTotal = lastSevenDaysDust.takeLast(7).sum()
                    val previousSevenDaysTotal = lastSevenDaysDust.dropLast(7).takeLast(7).sum()
                    val percentageIncrease = if (lastSevenDaysDust.size >= 14 && previousSevenDaysTotal.toFloat() != 0f) {
                        (100f * lastSevenDaysTotal / previousSevenDaysTotal) - 100f
                    } else {
                        0f
                    }

                    val percentageIncreaseStr = String.format("%.2f", percentageIncrease)
                    // Negative change uses the accent color, positive uses blue, and exactly zero
                    // stays gray.
                    val color = when {
                        percentageIncrease < 0 -> {
                            this@FinanceStatsController.context.getColor(R.color.colorAccent)
                        }
                        percentageIncrease > 0 -> {
                            this@FinanceStatsController.context.getColor(R.color.blue)
                        }
                        else -> Color.GRAY
                    }
                    // Text and color are set inside the handler block rather than directly in the
                    // subscriber.
                    this@FinanceStatsController.handler {
                        text = "$percentageIncreaseStr%"
                        setTextColor(color)
                    }
                }
            }, { e -> Crashlytics.logException(e) }).addTo(disposable)
        }
    }

    /**
     * Creates, but does not start, a timer that counts down to the next even hour, the energy
     * refill boundary.
     */
    internal fun setupNextEnergyCounter(): CountDownTimer {
        val now = Clock.now()
        // Example: at 13:25 the odd hour adds 1, giving 14:25, truncated to 14:00, so 35 minutes
        // remain; at 14:10 it adds 2 and targets 16:00.
        val nextEnergyCountdown = now
            .plusHours(2 - (now.hourOfDay % 2))
            .withMinuteOfHour(0)
            .withSecondOfMinute(0)
            .withMillisOfSecond(0)
            .millis - Clock.now().millis

        // Cancels any earlier timer so only one countdown ticks at a time.
        this.nextEnergyCountdown?.cancel()
        this.nextEnergyCountdown = object : CountDownTimer(nextEnergyCountdown, 1000) {
            override fun onFinish() {
                // On finish a fresh timer is built for the next two-hour window and started, so
                // the countdown runs until onPause cancels it.
                setupNextEnergyCounter().start()
            }
            override fun onTick(millisUntilFinished: Long) {
                if (viewHolder == null) {
                    return
                }
                // Two hours is 7,200,000 ms; the max is 1.3 times that, 9,360,000, so a full
                // window fills the bar only to the secondary mark, with progress being the elapsed
                // milliseconds.
                val refillFrequencyMs = 2 * 60 * 60 * 1000
                energyIncreaseProgress.max = (refillFrequencyMs * 1.3).toInt()
                energyIncreaseProgress.secondaryProgress = refillFrequencyMs
                energyIncreaseProgress.progress = (refillFrequencyMs - millisUntilFinished).toInt()
                energyIncreaseTextView.text = EnergyController.nextEnergyFormatted(millisUntilFinished)
            }
        }
        return this.nextEnergyCountdown!!
    }

    /**
     * The active countdown, kept so it can be cancelled on pause or replaced.
     */
    var nextEnergyCountdown: CountDownTimer? = null

    /**
     * Pulses the ads button: after 200 ms it grows to 1.2 over 300 ms, then bounces back to 1.0
     * over 550 ms; it does nothing before the view exists.
     */
    fun bounceAdsButton() {
        viewHolder?.let {
            adsButton.animate()
                .setStartDelay(200L)
                .scaleX(1.2f)
                .scaleY(1.2f)
                .setDuration(300L)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    adsButton.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(550L)
                        .setInterpolator(BounceInterpolator())
                        .start()
                }
                .start()
        }
    }

    /**
     * Disposes the history subscription; the countdown is stopped separately by onPause.
     */
    fun onDestroy() {
        disposable.dispose()
    }

    fun onPause() {
        nextEnergyCountdown?.cancel()
    }

    /**
     * Restarts the countdown from the current time, so the time spent paused is not lost from the
     * display.
     */
    fun onResume() {
        setupNextEnergyCounter().start()
        bounceAdsButton()
    }

    /**
     * Hands fn the cached view right away, or inflates it once, caches it and then calls fn.
     */
    fun requestView(fn: (View) -> Unit) =
        viewHolder?.let { fn(it) } ?: inflateView {
            this.viewHolder = it
            fn(it)
        }

    /**
     * Refreshes the balance and silo meter from the new user; oldUser is not read.
     */
    fun update(newUser: User, oldUser: User) {
        if (viewHolder == null) {
            // Not created yet
            return
        }

        val text = newUser.dust.toString()
        if (text != currentDustView.text) {
            // The balance is flipped only when its text actually changes.
            ViewPatch.flipTo(currentDustView, newUser.dust.toString())
        }

        // Uses the default one-second animation for the silo bar.
        setSiloTo(newUser.dustCilo)
    }
}
