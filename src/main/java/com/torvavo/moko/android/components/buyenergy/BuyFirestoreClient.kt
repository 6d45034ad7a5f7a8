package com.torvavo.moko.android.components.buyenergy

import com.google.firebase.firestore.o
import com.torvavo.moko.Clock
import java.util.Date

object BuyFirestoreClient {

    fun recordPurchase(uid: String, purchase: Purchase) {
        o.g().b("/users/$uid/purchase/${purchase.purchaseId}").a(purchase)

        o.g().a("/users/$uid/purchase/${purchase.purchaseId}/history")
                .a(purchase)
    }

    data class Purchase(
            val purchaseId: String,
            val sku: String,
            val token: String,
            val state: PurchaseState,
            val timestamp: Date = Clock.now().r())

    enum class PurchaseState {
        PENDING,
        INCOMPLETE,
        COMPLETE,
        ACKNOWLEDGED
    }
}
