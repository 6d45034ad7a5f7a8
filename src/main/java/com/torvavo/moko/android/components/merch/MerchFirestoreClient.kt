/*
 * Reads and writes merch order documents in one Firestore collection. listenToActive turns a
 * snapshot listener filtered by uid into a shared Flowable. The Flowable emits the full list of
 * readable orders on each change. recordPurchase builds a PLACED MerchPurchase from a billing
 * Purchase and adds it as a new document with a generated id.
 */
package com.torvavo.moko.android.components.merch

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.EventListener
import com.torvavo.moko.Clock
import com.torvavo.moko.executor
import com.torvavo.moko.firestoreRegistrations
import java.util.Date

object MerchFirestoreClient {

    /**
     * Each snapshot emits the whole current result set, not a change list. replay(1) with refCount
     * shares one listener among subscribers and hands late subscribers the last list.
     */
    fun listenToActive(uid: String): Flowable<List<MerchPurchase>> {
        val query = FirebaseFirestore.getInstance()
            .collection("/system/merch/orders/")
            .whereEqualTo("uid", uid)
        // LATEST keeps only the newest list when the consumer lags, since an older snapshot is
        // superseded by a newer one.
        return Flowable.create<List<MerchPurchase>>({ done ->

            val subscription = query.addSnapshotListener(executor, EventListener<QuerySnapshot> { q, e ->
                if (q != null) {
                    // documents that fail to deserialize are skipped
                    done.onNext(
                        q.documents
                            .mapNotNull {
                                try {
                                    it.toObject(MerchPurchase::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            }
                    )
                }

                if (e != null) {
                    // Errors after cancellation are dropped rather than signalled to a disposed
                    // emitter.
                    if (!done.isCancelled) {
                        done.onError(e)
                    }
                }
            })

            firestoreRegistrations.add(subscription)
            // When refCount drops to zero, the subscription is cancelled and this removes the
            // Firestore listener.
            done.setCancellable { subscription.remove() }
        }, BackpressureStrategy.LATEST)
            .replay(1)
            .refCount()
            .onBackpressureLatest()
    }

    fun recordPurchase(uid: String, purchase: Purchase, delivery: MerchPurchaseDetails) {

        // orderId falls back to a fixed placeholder when the billing Purchase has none.
        val purchase = MerchPurchase(
            state = PurchaseState.PLACED,
            uid = uid,
            delivery = delivery,
            orderId = purchase.orderId ?: "UnknownId",
            purchaseToken = purchase.purchaseToken
        )

        FirebaseFirestore.getInstance()
            .collection("/system/merch/orders/")
            .add(purchase)

    }

    fun recordPurchase2(uid: String, delivery: MerchPurchaseDetails) {

        val purchase = MerchPurchase(
            state = PurchaseState.PLACED,
            uid = uid,
            delivery = delivery,
            orderId = "asdsdfsdfaaa",
            purchaseToken = "bbsdfsdfb"
        )

        FirebaseFirestore.getInstance()
            .collection("/system/merch/orders/")
            .add(purchase)

    }

    /**
     * Every property has a default, so Kotlin generates the no-argument constructor that toObject
     * needs. timestamp is set from Clock.now() at construction, so a document read without that
     * field takes the read time.
     */
    data class MerchPurchase(
        val state: PurchaseState = PurchaseState.PLACED,
        val uid: String = "",
        val delivery: MerchPurchaseDetails? = null,
        val orderId: String = "",
        val purchaseToken: String = "",
        val timestamp: Date = Clock.now().toDate(),
    )

    enum class PurchaseState {
        PLACED, DISPATCHED, DELIVERED, CANCELLED
    }
}
