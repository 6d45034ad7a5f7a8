/*
 * Stores purchase records in Firestore, overwriting a per-purchase document with the latest state
 * and appending each recorded state to its history subcollection.
 */
package com.torvavo.moko.android.components.buyenergy

import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Clock
import java.util.Date

object BuyFirestoreClient {

    fun recordPurchase(uid: String, purchase: Purchase) {
        FirebaseFirestore.getInstance().document("/users/$uid/purchase/${purchase.purchaseId}").set(purchase)

        FirebaseFirestore.getInstance().collection("/users/$uid/purchase/${purchase.purchaseId}/history")
                .add(purchase)
    }

    /**
     * The timestamp defaults to Clock's current time at construction, so each history entry gets
     * its own time.
     */
    data class Purchase(
            val purchaseId: String,
            val sku: String,
            val token: String,
            val state: PurchaseState,
            val timestamp: Date = Clock.now().toDate())

    enum class PurchaseState {
        PENDING,
        INCOMPLETE,
        COMPLETE,
        ACKNOWLEDGED
    }
}
