/*
 * Holds the size, email, address and name collected for an order.
 */
package com.torvavo.moko.android.components.merch

data class MerchPurchaseDetails (
    val size : String = "",
    val email : String = "",
    val address: String = "",
    val name : String = ""
)
