/*
 * Wraps the Play Billing client for a fragment that sells the in-app items listed in sku.
 * connectToStore must run before pay, because it builds the client and starts the connection. A
 * successful setup queries sku details and tells the subclass the shop is open. Billing results
 * arrive in onPurchasesUpdated, which sends each purchase to handlePurchase. That method records
 * it in BuyFirestoreClient under the current uid and calls the subclass hooks.
 */
package com.torvavo.moko.android.components.merch

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.buyenergy.BuyFirestoreClient
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.sha256


/**
 * Subclasses supply the UI hooks; sku holds the product ids to query and to keep from the query
 * results.
 */
abstract class MerchPurchaseHandler(val sku: List<String>) : ReactiveFragment(), PurchasesUpdatedListener {
  /**
   * Set only by connectToStore, so calling pay first throws an uninitialized property error.
   */
  private lateinit var billingClient: BillingClient
  /**
   * Starts empty and is replaced only by a successful sku query.
   */
  private var skaDetails: List<SkuDetails> = listOf()

  private val connectionListener = object : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
      onShopClosed()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
      // 0 = OK
      if (billingResult.responseCode == 0) {
        // querySku is asynchronous, so onShopOpen is called before onSkuLoaded can report the
        // details.
        querySku()
        onShopOpen()
      } else {
        onShopClosed()
      }
    }
  }

  open fun onPurchaseCancelled() {
    // Does Nothing by default
  }

  abstract fun onPurchaseFailed(billingResult: BillingResult?)
  abstract fun onPurchaseSuccessful(purchase: Purchase)
  abstract fun onSkuLoaded(skuDetails: List<SkuDetails>)
  abstract fun onSkuError()

  abstract fun onShopClosed()
  abstract fun onShopOpen()

  /**
   * Example: code 0 with two purchases calls handlePurchase twice; code 0 with null purchases
   * falls to onPurchaseFailed with that result.
   */
  override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
    // 0 = OK, 1 = user cancelled
    when {
      billingResult.responseCode == 0 && purchases != null -> purchases.forEach(::handlePurchase)
      billingResult.responseCode == 1 -> onPurchaseCancelled()
      else -> onPurchaseFailed(billingResult)
    }.orElse { onPurchaseFailed(null) }
  }

  fun connectToStore(context: Context) {
    billingClient = BillingClient
      .newBuilder(context)
      .enablePendingPurchases()
      .setListener(this)
      .build()
    billingClient.startConnection(connectionListener)
  }

  private fun handlePurchase(purchase: Purchase) {
    // 1 = purchased, 2 = pending
    when (purchase.purchaseState) {
      // A purchased item not yet acknowledged is recorded COMPLETE before the subclass is told to
      // grant it; already acknowledged ones are skipped.
      1 -> {
        if (!purchase.isAcknowledged) {
          with(BuyFirestoreClient) {
            recordPurchase(
              Authenticator.uid(),
              BuyFirestoreClient.Purchase(purchaseId = purchase.orderId ?: "UnknownId", sku = purchase.skus.first(), token = purchase.purchaseToken, state = BuyFirestoreClient.PurchaseState.COMPLETE)
            )
          }
          onPurchaseSuccessful(purchase)
          if (!purchase.isAcknowledged) {
            val params = ConsumeParams.newBuilder()
              .setPurchaseToken(purchase.purchaseToken)
              .build()
            // Consuming lets the same sku be bought again; once the consume call returns, the
            // record for the same order is written again as ACKNOWLEDGED.
            billingClient.consumeAsync(params) { _, _ ->
              BuyFirestoreClient.recordPurchase(
                Authenticator.uid(),
                BuyFirestoreClient.Purchase(purchaseId = purchase.orderId ?: "UnknownId", sku = purchase.skus.first(), token = purchase.purchaseToken, state = BuyFirestoreClient.PurchaseState.ACKNOWLEDGED)
              )
            }
          }
        }
      }
      // Pending purchases are only recorded as PENDING; no subclass hook is called here.
      2 -> {
        with(BuyFirestoreClient) {
          recordPurchase(
            Authenticator.uid(),
            BuyFirestoreClient.Purchase(purchaseId = purchase.orderId ?: "UnknownId", sku = purchase.skus.first(), token = purchase.purchaseToken, state = BuyFirestoreClient.PurchaseState.PENDING)
          )
        }
      }
      else -> {
        // do nothing
      }
    }
  }

  private fun querySku() {
    val params = SkuDetailsParams.newBuilder().apply {
      setSkusList(sku)
            .setType("inapp")

    }.build()

    billingClient.querySkuDetailsAsync(params) { result, details ->
      if (result.responseCode == 0) {
        details?.let {
          // Keeps only details whose id is in sku; if details is null, the previous list is
          // reported unchanged.
          skaDetails = it.filter { f -> sku.contains(f.sku) }
        }
        onSkuLoaded(skaDetails)
      } else {
        onSkuError()
      }

    }
  }

  fun pay(activity: Activity, skuDetails: SkuDetails) {
    // The account id is the uid hashed with the sha256 extension, tying the purchase to the
    // signed-in user without passing the raw uid.
    val params = BillingFlowParams.newBuilder()
      .setSkuDetails(skuDetails)
      .setObfuscatedAccountId(Authenticator.uid().sha256())
      .build()

    // Logged before the flow launches, so it counts every attempt, including ones the user later
    // cancels.
    EventsTracker.logEvent(activity, AnalyticsEventType.INAPP_PURCHASE_INITIATED_POPUP)
    billingClient.launchBillingFlow(activity, params)
  }

}
