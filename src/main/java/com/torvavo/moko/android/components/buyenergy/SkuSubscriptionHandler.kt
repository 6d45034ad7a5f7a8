/*
 * Links one Google Play subscription sku to a fragment and to per-user purchase records.
 * connectToStore builds a BillingClient with this fragment as purchase listener and connects;
 * successful setup queries the sku details, stores them in skaDetails and reports shop and sku
 * state through the abstract callbacks. pay needs those details to launch the billing flow, and
 * Play's answer comes back through onPurchasesUpdated into handlePurchase. handlePurchase writes
 * each relevant state to BuyFirestoreClient under the current uid and acknowledges new purchases.
 * Calls must go connectToStore, then onSkuLoaded, then pay.
 */
package com.torvavo.moko.android.components.buyenergy

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.sha256

/**
 * A commodity to handle purchase of a sku of type [BillingClient.SkuType.SUBS]
 *
 * @property sku Id of the sku, as you expect to find in the Google Play
 */
abstract class SkuSubscriptionHandler(val sku: String) : ReactiveFragment(), PurchasesUpdatedListener {
    /**
     * Set only in connectToStore, so calling pay first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Acts only on PURCHASED purchases not yet acknowledged and on PENDING ones; acknowledged or
     * other-state purchases write nothing and fire no callback.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                // COMPLETE is recorded and onPurchaseSuccessful fires before Play answers the
                // acknowledgement; skus.first() throws NoSuchElementException if the purchase
                // lists no sku.
                BuyFirestoreClient.recordPurchase(Authenticator.uid(), BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.COMPLETE))
                onPurchaseSuccessful(purchase)

                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener {
                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                        // ACKNOWLEDGED is written whatever response code the billingResult
                        // carries; that code only appears in the debug log.
                        BuyFirestoreClient.recordPurchase(Authenticator.uid(), BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.ACKNOWLEDGED))
                        Log.d("SkuSubscription", billingResult.debugMessage)
                    }
                })

            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            BuyFirestoreClient.recordPurchase(Authenticator.uid(), BuyFirestoreClient.Purchase(purchase.orderId, purchase.skus.first(), purchase.purchaseToken, BuyFirestoreClient.PurchaseState.PENDING))
        }
    }

    /**
     * Asks Play for details of this one sku; an OK answer with a null list or no entry whose id
     * equals sku goes to onSkuError, the same as a non-OK answer.
     */
    private fun querySku() {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(sku))
                .setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Overwritten on every query, so a failed match leaves it null and pay would then
                // throw.
                skaDetails = skuDetailsList?.firstOrNull { it.sku == sku }

                skaDetails?.let { onSkuLoaded(it) } orElse { onSkuError() }
            } else
                onSkuError()
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal var skaDetails: SkuDetails? = null

    /**
     * A disconnect only reports onShopClosed; nothing here reconnects, so connectToStore must be
     * called again.
     */
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            onShopClosed()
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // querySku is asynchronous, so onShopOpen usually runs before skaDetails is
                // filled.
                querySku()
                onShopOpen()
            } else {
                onShopClosed()
            }
        }
    }

    /**
     * enablePendingPurchases lets PENDING purchases reach handlePurchase; each call replaces
     * billingClient with a fresh client.
     */
    fun connectToStore(context: Context) {
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()

        billingClient.startConnection(connectionListener)
    }

    abstract fun onShopOpen()

    abstract fun onShopClosed()

    abstract fun onSkuLoaded(skaDetails: SkuDetails)

    abstract fun onSkuError()

    /**
     * Called when the purchase of the sku specified with in [SkuSubscriptionHandler] is successfull.
     *
     * @param purchase The purchase generated buy Google Play
     */
    abstract fun onPurchaseSuccessful(purchase: Purchase)

    /**
     * Called when a purchase was cancelled, i.e. [onPurchasesUpdated] triggered with a [BillingResult]'s response code which is [BillingResponseCode.USER_CANCELED]
     */
    open fun onPurchaseCancelled() {
    }

    /**
     * Called when a purchase was not successful but not because of a user interraction
     * [billingResult] is null when [onPurchasesUpdated] is given a null billing result
     */
    abstract fun onPurchaseFailed(billingResult: BillingResult?)

    /**
     * Called by Google Play
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The parameter type is non-null, but a null passed from Java still reaches the orElse
        // branch as onPurchaseFailed(null).
        billingResult?.let {
            // OK with a null purchase list is not treated as success and falls through to
            // onPurchaseFailed.
            if (it.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                purchases.forEach { purchase ->
                    handlePurchase(purchase)
                }
            } else if (it.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                onPurchaseCancelled()
            } else {
                onPurchaseFailed(it)
            }
        } orElse { onPurchaseFailed(null) }
    }

    /**
     * Starts the payment flow to buy this products
     *
     * @param activity The current activity, this fragment should be attached to
     */
    fun pay(activity: Activity) {
        // skaDetails!! throws NullPointerException unless onSkuLoaded has already fired; the
        // account id is the sha256 of the uid, not the raw uid.
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(this.skaDetails!!)
                .setObfuscatedAccountId(Authenticator.uid().sha256())
                .build()

        // Logged before the flow starts, so it counts every attempt, including those Play then
        // rejects.
        EventsTracker.logEvent(activity, AnalyticsEventType.SUBSCRIPTION_PAYMENT_INITIATED)

        billingClient.launchBillingFlow(activity, flowParams)
    }
}
