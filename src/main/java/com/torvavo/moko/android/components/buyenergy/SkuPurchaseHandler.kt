/*
 * Runs a single-SKU Google Play in-app purchase flow inside a fragment and reports each stage to
 * subclasses through abstract callbacks. connectToStore must run first; once setup succeeds, the
 * SKU's details are queried, and pay needs them. Play delivers results to onPurchasesUpdated,
 * which passes each purchase to handlePurchase. Completed purchases are recorded in Firestore,
 * granted, then consumed and recorded again, while pending ones are only recorded.
 */
package com.torvavo.moko.android.components.buyenergy

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.orElse

abstract class SkuPurchaseHandler(protected val sku: String) : ReactiveFragment(), PurchasesUpdatedListener {

    /**
     * A disconnect and any non-OK setup result both lead to onShopClosed, so subclasses see a
     * single closed state.
     */
    private val connectionListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            onShopClosed()
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {

            // 0 = OK
            if (billingResult.responseCode == 0) {
                // The SKU query is asynchronous, so onShopOpen can run before skaDetails is set;
                // onSkuLoaded signals when pay becomes usable.
                querySku()
                onShopOpen()
            } else {
                onShopClosed()
            }
        }
    }

    /**
     * Null until querySku finds a match; pay force-unwraps it, so pay must not run before
     * onSkuLoaded.
     */
    internal var skaDetails: SkuDetails? = null
    /**
     * Assigned only in connectToStore; using it earlier throws.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Successfully opened the Google Play Store
     */
    abstract fun onShopOpen()

    /**
     * Billing setup failed or the billing service disconnected
     */
    abstract fun onShopClosed()

    /**
     * Successfully fetched the SKU
     */
    abstract fun onSkuLoaded(details: SkuDetails)

    /**
     * Fetching the SKU failed or the SKU wasn't found
     */
    abstract fun onSkuError()

    /**
     * Used to grant the value of the SKU that was bought
     */
    abstract fun onPurchaseSuccessful(purchase: Purchase)

    /**
     * The purchase failed to complete
     */
    abstract fun onPurchaseFailed(billingResult: BillingResult?)

    /**
     * The user cancelled the purchase
     */
    open fun onPurchaseCancelled() {
        //No-op
    }

    /**
     * Each call replaces billingClient with a new client whose purchase results go to this
     * fragment's onPurchasesUpdated.
     */
    fun connectToStore(context: Context) {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        billingClient.startConnection(connectionListener)
    }

    /**
     * Tags the flow with the signed-in user's uid, the same uid under which handlePurchase records
     * the result.
     */
    fun pay(activity: Activity) {
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skaDetails!!)
                .setObfuscatedAccountId(Authenticator.uid())
                .build()

        EventsTracker.logEvent(activity, AnalyticsEventType.INAPP_PURCHASE_INITIATED_POPUP)

        // The outcome is not returned here; Play reports it later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams)
    }

    /**
     * Response code 0 with a null list goes to onPurchaseFailed, as does any code other than 0 or
     * 1.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        billingResult?.let {

            // 0 = OK, 1 = user cancelled
            if (it.responseCode == 0 && purchases != null) {
                purchases.forEach { handlePurchase(it) }
            } else if (it.responseCode == 1) {
                onPurchaseCancelled()
            } else {
                onPurchaseFailed(it)
            }

        }.orElse {
            onPurchaseFailed(null)
        }
    }

    /**
     * Purchased, unacknowledged purchases are recorded as COMPLETE, granted, consumed and recorded
     * as ACKNOWLEDGED; pending ones are recorded as PENDING only, and all others are left
     * untouched.
     */
    private fun handlePurchase(purchase: Purchase) {

        // purchase state 1 = purchased, 2 = pending
        if (purchase.purchaseState == 1 && !purchase.isAcknowledged) {

            purchase.originalJson

            // Only the first SKU is stored, and orderId becomes the document id, so later records
            // for this order overwrite the document while adding history entries.
            BuyFirestoreClient.recordPurchase(
                    Authenticator.uid(),
                    BuyFirestoreClient.Purchase(
                            purchase.orderId,
                            purchase.skus.first(),
                            purchase.purchaseToken,
                            BuyFirestoreClient.PurchaseState.COMPLETE))
            // Value is granted right after the write is issued, without waiting for Firestore or
            // consumption to finish.
            onPurchaseSuccessful(purchase)

            if (!purchase.isAcknowledged) {

                // Consuming, rather than only acknowledging, lets the same SKU be bought again.
                val acknowledgeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                billingClient.consumeAsync(acknowledgeParams, object : ConsumeResponseListener {
                    // ACKNOWLEDGED is written whatever the consume response code is, since
                    // billingResult is not checked.
                    override fun onConsumeResponse(billingResult: BillingResult, token: String) {

                        BuyFirestoreClient.recordPurchase(
                                Authenticator.uid(),
                                BuyFirestoreClient.Purchase(
                                        purchase.orderId,
                                        purchase.skus.first(),
                                        purchase.purchaseToken,
                                        BuyFirestoreClient.PurchaseState.ACKNOWLEDGED))
                    }
                })
            }

        } else if (purchase.purchaseState == 2) {

            // A pending purchase is neither granted nor consumed here; if Play later reports it as
            // purchased, handlePurchase overwrites this record under the same order id.
            BuyFirestoreClient.recordPurchase(
                    Authenticator.uid(),
                    BuyFirestoreClient.Purchase(
                            purchase.orderId,
                            purchase.skus.first(),
                            purchase.purchaseToken,
                            BuyFirestoreClient.PurchaseState.PENDING))
        }
    }

    /**
     * Looks up only this handler's SKU, as an in-app product.
     */
    private fun querySku() {
        val skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(sku))
                .setType("inapp")
                .build()

        billingClient.querySkuDetailsAsync(skuDetailsParams, object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {

                // 0 = OK
                if (billingResult.responseCode == 0) {
                    // A null or empty list, or one without an exact SKU match, leaves skaDetails
                    // null.
                    skaDetails = skuDetailsList?.firstOrNull { it.sku == sku }
                    skaDetails?.let { onSkuLoaded(it) }.orElse { onSkuError() }
                } else {
                    onSkuError()
                }
            }
        })
    }
}
