/*
 * Tests the hoodie order form in MerchFragment, which the test hosts itself. The flow goes
 * validation, then the purchase click, then a billing result passed directly to the fragment's
 * listener, then an order document in Firestore and a status line on the form. SkuDetails and
 * Purchase are built from JSON because no store is available under Robolectric. orders() reads the
 * whole merch orders collection, so the test depends on resetAppState clearing it between runs.
 */
package com.torvavo.moko.android.components.merch

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.user.User
import com.torvavo.moko.signInWith
import com.torvavo.moko.hostFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MerchTest {

    @After
    fun tearDown() = resetAppState()

    /**
     * Waits on the main thread for the query to complete; result!! throws if the query failed
     * rather than returning an empty list.
     */
    private fun orders(): List<com.google.firebase.firestore.DocumentSnapshot> {
        val task = FirebaseFirestore.getInstance().collection("/system/merch/orders/").get()
        waitOnMain { task.isComplete }
        return task.result!!.documents
    }

    /** Nothing opens MerchFragment, so the test hosts it; an empty field is refused; a paid order is recorded and shown. */
    @Test
    fun theHoodieFormRefusesAnEmptyFieldAndAPaidOrderIsRecordedAndShown() {
        val uid = signInWith()
        val merch = hostFragment(MerchFragment())
        val activity = merch.requireActivity()
        val form = merch.view!!

        // Size, email and address are set but the full name is left empty, so the purchase click
        // must be refused with a toast and no order.
        form.findViewById<RadioGroup>(R.id.hoodieSize).check(R.id.m)
        form.findViewById<EditText>(R.id.email).setText("friend@example.com")
        form.findViewById<EditText>(R.id.address).setText("1 Main Street")
        form.findViewById<View>(R.id.purchase).performClick()
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast())
        assertTrue(orders().isEmpty())

        form.findViewById<EditText>(R.id.fullName).setText("Ada Friend")
        // The store's answer to the SKU query (no payment): Robolectric has no Play Store to give it.
        merch.skaDetails = SkuDetails("""{"productId":"merch.50","type":"inapp","price":"€50.00","price_amount_micros":50000000,"price_currency_code":"EUR","title":"Hoodie"}""")
        form.findViewById<View>(R.id.purchase).performClick()
        // The predicate never holds, so this only lets a second pass so that any order written by
        // the click would be visible.
        waitOnMain(1000) { false }
        assertTrue("nothing is ordered unpaid", orders().isEmpty())

        // Only this test pays: the purchase is handed to the fragment's own listener.
        merch.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(Purchase(
            """{"orderId":"GPA.4242-ORDER42","packageName":"com.torvavo.moko","productId":"merch.50","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-42","acknowledged":false}""",
            "signature")))
        // purchaseState 0 together with an OK response code is the combination that makes the
        // fragment write exactly one order.
        assertTrue("the order is recorded", waitOnMain { orders().size == 1 })
        val order = orders().single()
        assertEquals(uid, order.get("uid"))
        assertEquals("PLACED", order.get("state"))
        @Suppress("UNCHECKED_CAST")
        val delivery = order.get("delivery") as Map<String, Any?>
        // The size comes from the checked radio button R.id.m, stored as "m".
        assertEquals("m", delivery["size"])

        assertTrue("the order status shows", waitOnMain {
            merch.view?.findViewById<TextView>(R.id.order_status)?.text == "Order Placed"
        })
    }
}
