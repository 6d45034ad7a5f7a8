package com.torvavo.moko.android.components.merch

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.a_2
import com.android.billingclient.api.d_2
import com.android.billingclient.api.f_2
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.buyenergy.BuyFirestoreClient
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.sha256

import z1.c_2
import z1.i_2

abstract class MerchPurchaseHandler(val sku: List<String>) : ReactiveFragment(), i_2 {
  private lateinit var billingClient: a_2
  private var skaDetails: List<SkuDetails> = listOf()

  private val connectionListener = object : c_2 {
    override fun onBillingServiceDisconnected() {
      onShopClosed()
    }

    override fun onBillingSetupFinished(billingResult: d_2) {
      // 0 = OK
      if (billingResult.b() == 0) {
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

  abstract fun onPurchaseFailed(billingResult: d_2?)
  abstract fun onPurchaseSuccessful(purchase: Purchase)
  abstract fun onSkuLoaded(skuDetails: List<SkuDetails>)
  abstract fun onSkuError()

  abstract fun onShopClosed()
  abstract fun onShopOpen()

  override fun onPurchasesUpdated(billingResult: d_2, purchases: List<Purchase>?) {
    // 0 = OK, 1 = user cancelled
    when {
      billingResult.b() == 0 && purchases != null -> purchases.forEach(::handlePurchase)
      billingResult.b() == 1 -> onPurchaseCancelled()
      else -> onPurchaseFailed(billingResult)
    }.orElse { onPurchaseFailed(null) }
  }

  fun connectToStore(context: Context) {
    billingClient = a_2
      .f(context)
      .b()
      .d(this)
      .a()
    billingClient.j(connectionListener)
  }

  private fun handlePurchase(purchase: Purchase) {
    // 1 = purchased, 2 = pending
    when (purchase.d()) {
      1 -> {
        if (!purchase.h()) {
          with(BuyFirestoreClient) {
            recordPurchase(
              Authenticator.uid(),
              BuyFirestoreClient.Purchase(orderId = purchase.a() ?: "UnknownId", sku = purchase.g().first(), purchaseToken = purchase.e(), state = BuyFirestoreClient.PurchaseState.COMPLETE)
            )
          }
          onPurchaseSuccessful(purchase)
          if (!purchase.h()) {
            val params = z1.d_2.b()
              .b(purchase.e())
              .a()
            billingClient.b(params) { _, _ ->
              BuyFirestoreClient.recordPurchase(
                Authenticator.uid(),
                BuyFirestoreClient.Purchase(orderId = purchase.a() ?: "UnknownId", sku = purchase.g().first(), purchaseToken = purchase.e(), state = BuyFirestoreClient.PurchaseState.ACKNOWLEDGED)
              )
            }
          }
        }
      }
      2 -> {
        with(BuyFirestoreClient) {
          recordPurchase(
            Authenticator.uid(),
            BuyFirestoreClient.Purchase(orderId = purchase.a() ?: "UnknownId", sku = purchase.g().first(), purchaseToken = purchase.e(), state = BuyFirestoreClient.PurchaseState.PENDING)
          )
        }
      }
      else -> {
        // do nothing
      }
    }
  }

  private fun querySku() {
    val params = f_2.c().apply {
      b(sku)
            .c("inapp")

    }.a()

    billingClient.i(params) { result, details ->
      if (result.b() == 0) {
        details?.let {
          skaDetails = it.filter { f -> sku.contains(f.d()) }
        }
        onSkuLoaded(skaDetails)
      } else {
        onSkuError()
      }

    }
  }

  fun pay(activity: Activity, skuDetails: SkuDetails) {
    val params = com.android.billingclient.api.c_2.a()
      .c(skuDetails)
      .b(Authenticator.uid().sha256())
      .a()

    EventsTracker.logEvent(activity, AnalyticsEventType.INAPP_PURCHASE_INITIATED_POPUP)
    billingClient.e(activity, params)
  }

}
