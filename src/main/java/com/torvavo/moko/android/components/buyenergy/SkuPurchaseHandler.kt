package com.torvavo.moko.android.components.buyenergy

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.c_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import com.android.billingclient.api.h_2
import com.android.billingclient.api.i_2
import com.android.billingclient.api.j_2
import com.android.billingclient.api.k_2
import com.android.billingclient.api.l_2
import com.android.billingclient.api.m
import com.android.billingclient.api.n
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.orElse

abstract class SkuPurchaseHandler(private val sku: String) : ReactiveFragment(), k_2 {

    private val connectionListener = object : e_2 {
        override fun onBillingServiceDisconnected() {
            onShopClosed()
        }

        override fun onBillingSetupFinished(billingResult: g_2) {

            // 0 = OK
            if (billingResult.b() == 0) {
                querySku()
                onShopOpen()
            } else {
                onShopClosed()
            }
        }
    }

    internal var skaDetails: l_2? = null
    private lateinit var billingClient: c_2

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
    abstract fun onSkuLoaded(details: l_2)

    /**
     * Fetching the SKU failed or the SKU wasn't found
     */
    abstract fun onSkuError()

    /**
     * Used to grant the value of the SKU that was bought
     */
    abstract fun onPurchaseSuccessful(purchase: j_2)

    /**
     * The purchase failed to complete
     */
    abstract fun onPurchaseFailed(billingResult: g_2?)

    /**
     * The user cancelled the purchase
     */
    open fun onPurchaseCancelled() {
        //No-op
    }

    fun connectToStore(context: Context) {
        billingClient = c_2.a(context)
                .b()
                .a(this)
                .a()
        billingClient.a(connectionListener)
    }

    fun pay(activity: Activity) {
        val flowParams = f_2.l()
                .a(skaDetails)
                .a(Authenticator.uid())
                .a()

        EventsTracker.logEvent(activity, AnalyticsEventType.INAPP_PURCHASE_INITIATED_POPUP)

        billingClient.a(activity, flowParams)
    }

    override fun onPurchasesUpdated(billingResult: g_2?, purchases: MutableList<j_2>?) {
        billingResult?.let {

            // 0 = OK, 1 = user cancelled
            if (it.b() == 0 && purchases != null) {
                purchases.forEach { handlePurchase(it) }
            } else if (it.b() == 1) {
                onPurchaseCancelled()
            } else {
                onPurchaseFailed(it)
            }

        }.orElse {
            onPurchaseFailed(null)
        }
    }

    private fun handlePurchase(purchase: j_2) {

        // purchase state 1 = purchased, 2 = pending
        if (purchase.c() == 1 && !purchase.g()) {

            purchase.b()

            BuyFirestoreClient.recordPurchase(
                    Authenticator.uid(),
                    BuyFirestoreClient.Purchase(
                            purchase.a(),
                            purchase.f(),
                            purchase.d(),
                            BuyFirestoreClient.PurchaseState.COMPLETE))
            onPurchaseSuccessful(purchase)

            if (!purchase.g()) {

                val acknowledgeParams = h_2.c()
                        .a(purchase.d())
                        .a()

                billingClient.a(acknowledgeParams, object : i_2 {
                    override fun onConsumeResponse(billingResult: g_2, token: String) {

                        BuyFirestoreClient.recordPurchase(
                                Authenticator.uid(),
                                BuyFirestoreClient.Purchase(
                                        purchase.a(),
                                        purchase.f(),
                                        purchase.d(),
                                        BuyFirestoreClient.PurchaseState.ACKNOWLEDGED))
                    }
                })
            }

        } else if (purchase.c() == 2) {

            BuyFirestoreClient.recordPurchase(
                    Authenticator.uid(),
                    BuyFirestoreClient.Purchase(
                            purchase.a(),
                            purchase.f(),
                            purchase.d(),
                            BuyFirestoreClient.PurchaseState.PENDING))
        }
    }

    private fun querySku() {
        val skuDetailsParams = m.d()
                .a(listOf(sku))
                .a("inapp")
                .a()

        billingClient.a(skuDetailsParams, object : n {
            override fun onSkuDetailsResponse(billingResult: g_2, skuDetailsList: MutableList<l_2>) {

                // 0 = OK
                if (billingResult.b() == 0) {
                    skaDetails = skuDetailsList.firstOrNull { it.c() == sku }
                    skaDetails?.let { onSkuLoaded(it) }.orElse { onSkuError() }
                } else {
                    onSkuError()
                }
            }
        })
    }
}
