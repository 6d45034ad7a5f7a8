/*
 * Runs an in-app store of four energy packs on the Play Billing client and turns finished
 * purchases into game rewards. The client is built in onCreate, connected in onResume and closed
 * in onDestroy. A good connection runs setupStorePage, which caches SKU details in skuDetails,
 * shows each pack with its store price and replays unacknowledged purchases. A buy button launches
 * the billing flow from the cached details, and onPurchasesUpdated sends each result to
 * handlePurchase, which records it in Firestore, runs the matching rewardAmount lambda, plays
 * celebration effects and consumes it. Failed setups or disconnects go through storeClosed, which
 * retries a limited number of times before showing an error.
 */
package com.torvavo.moko.android.components.buyenergy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.actions.EnergyShopOpened
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.MutationAmount
import com.torvavo.moko.user.events.MutationAmountType
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent.MutationSource

/**
 * The fragment itself is the PurchasesUpdatedListener registered on the billing client in
 * onCreate, so every purchase result comes back to onPurchasesUpdated.
 */
class BuyEnergyFragment : ReactiveFragment(), PurchasesUpdatedListener {
    /**
     * Holds the inflated view so that later onCreateView calls return the same hierarchy, with the
     * lateinit views and click listeners still bound.
     */
    private var rootView: View? = null
    /**
     * Counts storeClosed calls since the last onResume, which resets it to 0. Once it reaches 5,
     * reconnecting stops and the error view is shown.
     */
    private var reconnectCounter: Int = 0

    private lateinit var loadingView: ProgressBar
    private lateinit var errorView: TextView

    private lateinit var energy50Parent: ConstraintLayout
    private lateinit var energy50BuyButton: CardView
    private lateinit var energy50Price: TextView

    private lateinit var energy200Parent: ConstraintLayout
    private lateinit var energy200BuyButton: CardView
    private lateinit var energy200Price: TextView

    private lateinit var energy500Parent: ConstraintLayout
    private lateinit var energy500BuyButton: CardView
    private lateinit var energy500Price: TextView

    private lateinit var energy1000Parent: ConstraintLayout
    private lateinit var energy1000BuyButton: CardView
    private lateinit var energy1000Price: TextView

    /**
     * Built in onCreate, so it exists before onResume reads isReady.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Shared by onResume and storeClosed. Response code 0 is the billing library's OK code. Any
     * other code counts as a closed store and uses up one retry.
     */
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == 0) {
                setupStorePage()
            } else {
                storeClosed()
            }
        }

        override fun onBillingServiceDisconnected() {
            storeClosed()
        }
    }

    /**
     * Keyed by SKU string and filled only in setupStorePage. purchase reads it with a non-null
     * assertion, so a pack's button must stay unreachable until its entry exists.
     */
    private val skuDetails = mutableMapOf<String, SkuDetails>()

    // Broadcasts relevant events and applies all the sortof necessary changes based on the purchase
    private fun handlePurchase(purchase: Purchase) {
        // Only purchased, not yet acknowledged items are rewarded, and pending ones are only
        // recorded. Every other state is ignored.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            // The COMPLETE record is written before the reward. Each purchase here is treated as a
            // single pack, so only its first SKU is used.
            BuyFirestoreClient.recordPurchase(Authenticator.uid(),
                    BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.COMPLETE))

            // An SKU with no reward lambda logs to Crashlytics instead of granting anything.
            val reward = rewardAmount[purchase.skus.first()]
            if (reward != null) {
                reward.invoke()
                FX(FX.Effect.MoneyDollarbillFountain, FX.Position.Above)
                BodyAnimation.MACARENA.play()
                FaceAnimation.SurprisedWithHearts.play()
            } else {
                Crashlytics.log("CRITICAL: Cannot reward user ${purchase.orderId}")
            }

            if (!purchase.isAcknowledged) {
                // Consume the purchase so the pack can be bought again, then record it as acknowledged.
                val acknowledgePurchaseParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The callback ignores both of its arguments, so the ACKNOWLEDGED record is
                // written whatever the consume call returns.
                billingClient.consumeAsync(acknowledgePurchaseParams) { _: BillingResult?, _: String? ->
                    BuyFirestoreClient.recordPurchase(Authenticator.uid(),
                            BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.ACKNOWLEDGED))
                }
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            // No reward is given yet. Once the purchase becomes PURCHASED, it is rewarded either
            // here through onPurchasesUpdated or in the unacknowledged-purchase pass in
            // setupStorePage.
            BuyFirestoreClient.recordPurchase(Authenticator.uid(),
                    BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.PENDING))
        }
    }

    /**
     * Does nothing when the fragment has no context. A null result logs an empty message.
     */
    private fun purchaseError(billingResult: BillingResult?) {
        context?.let {
            Logger.e(billingResult?.debugMessage ?: "")

            Toast.makeText(it, "Looks like an error happened. Don't worry - you were not charged...", Toast.LENGTH_LONG).show()
        }
    }

    private fun userCancelledPurchase() {
        BodyAnimation.LOOP_SAD_IDLE.play()
        FaceAnimation.Unsatisfied.play()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // enablePendingPurchases lets the PENDING state reach handlePurchase. context!! requires
        // the fragment to be attached when onCreate runs.
        billingClient =
                BillingClient.newBuilder(context!!)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) {
            return rootView!!
        }

        rootView = inflater.inflate(R.layout.buy_energy_fragment, container, false)
        loadingView = rootView!!.findViewById(R.id.loading)
        // The spinner stays visible until setupStorePage hides it.
        loadingView.visibility = View.VISIBLE


        energy50Parent = rootView!!.findViewById(R.id.energy_50)
        // Each pack stays hidden until its SKU details arrive, so its button can't be tapped
        // before skuDetails has an entry for it.
        energy50Parent.visibility = View.GONE

        energy50Price = rootView!!.findViewById(R.id.energy_50_price)
        energy50BuyButton = rootView!!.findViewById(R.id.buy_now)
        energy50BuyButton.setOnClickListener {
            // This ID has to match the entries in setupStorePage's skuList and the rewardAmount
            // keys. The 50-pack uses "energy.v2.50", not "energy.50".
            purchase("energy.v2.50")
        }

        energy200Parent = rootView!!.findViewById(R.id.energy_200)
        energy200Parent.visibility = View.GONE

        energy200Price = rootView!!.findViewById(R.id.energy_200_price)
        energy200BuyButton = rootView!!.findViewById(R.id.buy_now_2)
        energy200BuyButton.setOnClickListener {
            purchase("energy.200")
        }

        energy500Parent = rootView!!.findViewById(R.id.energy_500)
        energy500Parent.visibility = View.GONE

        energy500Price = rootView!!.findViewById(R.id.energy_500_price)
        energy500BuyButton = rootView!!.findViewById(R.id.buy_now_3)
        energy500BuyButton.setOnClickListener {
            purchase("energy.500")
        }

        energy1000Parent = rootView!!.findViewById(R.id.energy_1000)
        energy1000Parent.visibility = View.GONE

        energy1000Price = rootView!!.findViewById(R.id.energy_1000_price)
        energy1000BuyButton = rootView!!.findViewById(R.id.buy_now_4)
        energy1000BuyButton.setOnClickListener {
            purchase("energy.1000")
        }

        errorView = rootView!!.findViewById(R.id.errorMessage)

        // Sent only on first inflation, because the cached-view return above skips this line.
        BootService.actionsStore.offer(EnergyShopOpened())

        return rootView!!
    }


    override fun onDestroy() {
        super.onDestroy()

        // Closes the connection opened in onResume or storeClosed. The client itself comes from
        // onCreate.
        billingClient.endConnection()
    }

    /**
     * Code 0 with a list handles each purchase, and code 1 is the library's user-cancelled code.
     * Code 0 with a null list falls through to purchaseError.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        billingResult?.let { result ->
            if (result.responseCode == 0 && purchases != null) {
                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            } else if (result.responseCode == 1) {
                userCancelledPurchase()
            } else {
                purchaseError(result)
            }
        }.orElse {
            purchaseError(null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Connect to the store
        if (!billingClient.isReady) {
            // Connects only when the client is not ready, so resuming with a live connection does
            // not start a second one.
            billingClient.startConnection(connectionListener)
        }

        // Each resume gets a fresh set of five attempts.
        reconnectCounter = 0
    }

    fun purchase(itemId: String) {
        BodyAnimation.LOOKING_BEHIND.then(BodyAnimation.EXCITEMENT).play()

        // Throws if itemId has no cached details.
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails[itemId]!!)
                .setObfuscatedAccountId(Authenticator.uid())
                .build()

        context?.let {
            EventsTracker.logEvent(it, AnalyticsEventType.INAPP_PURCHASE_INITIATED)
        }

        // activity!! requires the fragment to be attached when a button is tapped.
        billingClient.launchBillingFlow(activity!!, flowParams)
    }

    /**
     * Pushes a single greeting string onto the given publisher.
     */
    fun setGreetingTextPublisher(greetingTextPublisher: io.reactivex.processors.PublishProcessor<String>) {
        greetingTextPublisher.onNext("Oh, is it shopping time?")
    }

    /**
     * Runs on the OK setup callback. It hides loading and error first, and a failed query puts the
     * loading view back through storeClosed.
     */
    fun setupStorePage() {
        loadingView.visibility = View.GONE
        errorView.visibility = View.GONE

        val skuList = listOf("energy.v2.50", "energy.200", "energy.500", "energy.1000")
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("inapp")
                .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == 0) {
                // Each returned detail is cached and its pack is revealed with the store's price
                // text. A pack whose SKU isn't returned stays hidden.
                skuDetailsList?.forEach { skuDetail ->
                    skuDetails[skuDetail.sku] = skuDetail

                    when (skuDetail.sku) {
                        "energy.v2.50" -> {
                            energy50Parent.visibility = View.VISIBLE
                            energy50Price.text = skuDetail.price.toString()
                        }

                        "energy.200" -> {
                            energy200Parent.visibility = View.VISIBLE
                            energy200Price.text = skuDetail.price.toString()
                        }

                        "energy.500" -> {
                            energy500Parent.visibility = View.VISIBLE
                            energy500Price.text = skuDetail.price.toString()
                        }

                        "energy.1000" -> {
                            energy1000Parent.visibility = View.VISIBLE
                            energy1000Price.text = skuDetail.price.toString()
                        }

                        else -> {
                            Crashlytics.log("Unknown SKA from Billing: ${skuDetail.sku}")
                        }
                    }
                }

                // Handle purchases that were made but not yet acknowledged
                billingClient.queryPurchases("inapp")?.let { queryResult ->
                    queryResult.purchasesList?.let { purchases ->
                        purchases
                                .filter { p: Purchase ->
                                    !p.isAcknowledged
                                }
                                .forEach { p: Purchase ->
                                    handlePurchase(p)
                                }
                    }
                }
            } else {
                // A failed detail query counts as a closed store and uses up one retry.
                storeClosed()
            }
        }
    }

    fun storeClosed() {
        // For example, after onResume the counter is 0. Failures 1 to 4 each reconnect, and the
        // fifth brings it to 5, which stops retrying and shows the error.
        reconnectCounter += 1

        loadingView.visibility = View.VISIBLE
        // Hide the offers while the store is unavailable
        energy50Parent.visibility = View.GONE
        energy200Parent.visibility = View.GONE
        energy500Parent.visibility = View.GONE
        energy1000Parent.visibility = View.GONE

        // Retries only while the fragment is added, visible and not being removed. When these
        // checks fail, the counter still goes up.
        if (!isRemoving && isAdded && !isHidden && reconnectCounter < 5) {
            billingClient.startConnection(connectionListener)
        }

        if (reconnectCounter >= 5) {
            errorView.visibility = View.VISIBLE
        }
    }

    /**
     * Maps each SKU to a lambda that emits mutation events on Command.userMutationQueue. The keys
     * have to match the SKU strings the buttons and skuList use.
     */
    private val rewardAmount = mapOf<String, () -> Unit>(
            Pair("energy.v2.50", {
                // The smallest pack only adds energy, with no character changes.
                Command.userMutationQueue.emit(EnergyMutationEvent(50, MutationSource.PURCHASE))
            }),

            Pair("energy.200", {
                // Adds 200 energy, plus 0.1 happiness and 0.05 affection as NUMBER amounts.
                Command.userMutationQueue.emit(EnergyMutationEvent(200, MutationSource.PURCHASE))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.1f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.05f, MutationAmountType.NUMBER)))
            }),

            Pair("energy.500", {
                Command.userMutationQueue.emit(EnergyMutationEvent(500, MutationSource.PURCHASE))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(0.15f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(0.2f, MutationAmountType.NUMBER)))
            }),

            Pair("energy.1000", {
                // The largest pack adds 1000 energy and 1.0 to each of five character stats.
                Command.userMutationQueue.emit(EnergyMutationEvent(1000, MutationSource.PURCHASE))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, MutationAmount(1.0f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, MutationAmount(1.0f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, MutationAmount(1.0f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, MutationAmount(1.0f, MutationAmountType.NUMBER)))
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.ADVENTURE, MutationAmount(1.0f, MutationAmountType.NUMBER)))
            })
    )
}
