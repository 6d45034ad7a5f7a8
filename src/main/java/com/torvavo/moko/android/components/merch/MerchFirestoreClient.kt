package com.torvavo.moko.android.components.merch

import C6.a_2
import C6.h_2 as Flowable
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.F_2
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.k_2 as EventListener
import com.torvavo.moko.Clock
import com.torvavo.moko.executor
import com.torvavo.moko.firestoreRegistrations
import java.util.Date

object MerchFirestoreClient {

    fun listenToActive(uid: String): Flowable<List<MerchPurchase>> {
        val query = FirebaseFirestore.h()
            .b("/system/merch/orders/")
            .H("uid", uid)
        return Flowable.e<List<MerchPurchase>>({ done ->

            val subscription = query.d(executor, EventListener<F_2> { q, e ->
                if (q != null) {
                    // documents that fail to deserialize are skipped
                    done.d(
                        q.n()
                            .mapNotNull {
                                try {
                                    it.n(MerchPurchase::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            }
                    )
                }

                if (e != null) {
                    if (!done.isCancelled) {
                        done.onError(e)
                    }
                }
            })

            firestoreRegistrations.add(subscription)
        }, a_2.LATEST)
            .B(1)
            .R()
            .A()
    }

    fun recordPurchase(uid: String, purchase: Purchase, delivery: MerchPurchaseDetails) {

        val purchase = MerchPurchase(
            state = PurchaseState.PLACED,
            uid = uid,
            delivery = delivery,
            orderId = purchase.a() ?: "UnknownId",
            purchaseToken = purchase.e()
        )

        FirebaseFirestore.h()
            .b("/system/merch/orders/")
            .J(purchase)

    }

    fun recordPurchase2(uid: String, delivery: MerchPurchaseDetails) {

        val purchase = MerchPurchase(
            state = PurchaseState.PLACED,
            uid = uid,
            delivery = delivery,
            orderId = "asdsdfsdfaaa",
            purchaseToken = "bbsdfsdfb"
        )

        FirebaseFirestore.h()
            .b("/system/merch/orders/")
            .J(purchase)

    }

    data class MerchPurchase(
        val state: PurchaseState = PurchaseState.PLACED,
        val uid: String = "",
        val delivery: MerchPurchaseDetails? = null,
        val orderId: String = "",
        val purchaseToken: String = "",
        val timestamp: Date = Clock.now().o(),
    )

    enum class PurchaseState {
        PLACED, DISPATCHED, DELIVERED, CANCELLED
    }
}
