/*
 * Signs a user in with a known dust balance, puts the energy shop and two checkout popups on a
 * host activity, and feeds their onPurchasesUpdated callbacks billing results by hand. The tests
 * then read Firestore back to see what was credited. A cancelled result must leave dust unchanged.
 * An OK result carrying a purchase must raise dust by the pack's amount and leave
 * users/{uid}/purchase/{orderId} in state ACKNOWLEDGED. Every test must call signedInHost first,
 * because dust() and stored() build their paths from the uid it sets.
 */
package com.torvavo.moko.android.components.buyenergy

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.components.popup.views.Energy200PopupView
import com.torvavo.moko.android.components.popup.views.SpecialOfferPopupView
import com.torvavo.moko.user.User
import com.torvavo.moko.awaitUserMutator
import com.torvavo.moko.hostActivity
import com.torvavo.moko.resetAppState
import com.torvavo.moko.awaitSignedOutStart
import com.torvavo.moko.signInWith
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuyEnergyTest {

    /**
     * Set only by signedInHost; reading it earlier throws, as it is lateinit.
     */
    private lateinit var uid: String

    @After
    fun tearDown() = resetAppState()

    /**
     * [dust] is the starting balance the tests compare against: 10 becomes 210 after energy.200.
     */
    private fun signedInHost(dust: Int): AppCompatActivity {
        awaitSignedOutStart()
        uid = signInWith { User(it).copy(dust = dust) }
        awaitUserMutator()
        return hostActivity()
    }

    /** A purchase as Play hands it over; only this test makes one. */
    private fun paid(orderId: String, sku: String) = Purchase(
        """{"orderId":"$orderId","packageName":"com.torvavo.moko","productId":"$sku","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-$orderId","acknowledged":false}""",
        "signature")

    /**
     * These results carry only a response code; the callbacks under test are given nothing else.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
    private fun cancelled() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build()

    /**
     * Returns null when the document or field is absent, so a polled check such as ==
     * "ACKNOWLEDGED" simply fails and is retried.
     */
    private fun stored(path: String, field: String): Any? {
        val task = FirebaseFirestore.getInstance().document(path).get()
        waitOnMain { task.isComplete }
        return task.result?.takeIf { it.exists() }?.get(field)
    }

    /**
     * Firestore hands integers back as Long, hence the cast through Number.
     */
    private fun dust() = (stored("users/$uid", "dust") as Number).toInt()

    /** Without a store the shop says so; an unpaid attempt credits nothing; a purchase that succeeds credits, is recorded complete then acknowledged. */
    @Test
    fun anEnergyPackCreditsOnlyWhenPaidAndIsRecordedAcknowledged() {
        val activity = signedInHost(dust = 10)
        val shop = BuyEnergyFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.root, shop).commitNow()
        val error = shop.requireView().findViewById<TextView>(R.id.errorMessage)
        // No billing service answers under Robolectric, so every connect attempt fails; 8000 ms
        // leaves room for the retries before the error text appears.
        assertTrue("no store here: after five tries the error shows", waitOnMain(8000) { error.visibility == View.VISIBLE })
        assertEquals("Couldn't reach the store. Please try again later.", error.text.toString())

        shop.onPurchasesUpdated(cancelled(), null)
        // A wait on a condition that never holds just lets any asynchronous credit land before the
        // balance is checked.
        waitOnMain(1000) { false }
        assertEquals(10, dust())

        shop.onPurchasesUpdated(ok(), listOf(paid("GPA.35", "energy.200")))
        // 10 starting dust plus the 200 of energy.200 gives 210.
        assertTrue("200 energy credited", waitOnMain(8000) { dust() == 210 })
        assertTrue("recorded, then acknowledged", waitOnMain { stored("users/$uid/purchase/GPA.35", "state") == "ACKNOWLEDGED" })
        val history = FirebaseFirestore.getInstance().collection("users/$uid/purchase/GPA.35/history").get()
        waitOnMain { history.isComplete }
        // Compared as a set, so the order and any repeats of history entries do not matter.
        assertEquals(setOf("COMPLETE", "ACKNOWLEDGED"), history.result!!.documents.map { it.get("state") }.toSet())
    }

    /** The energy-200 and special-offer checkouts buy through SkuPurchaseHandler; unpaid credits nothing. */
    @Test
    fun checkoutPopupsCreditTheirPackOnlyWhenPaid() {
        val fm = signedInHost(dust = 10).supportFragmentManager
        val opened = mutableListOf<Fragment>()
        // Records each fragment the manager creates (not recursive), so the popup views can be
        // found after they are added.
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { opened += f }
        }, false)

        BottomPopup.addTo(fm, BottomPopupViews.ENERGY_200_CHECKOUT, R.id.root, "Top-up energy")
        // Runs the popup's transaction now, so its fragments are created before the lookup;
        // single() fails if the same type was created twice.
        fm.executePendingTransactions()
        val energy = opened.filterIsInstance<Energy200PopupView>().single()
        energy.onPurchasesUpdated(cancelled(), null)
        waitOnMain(1000) { false }
        assertEquals(10, dust())
        energy.onPurchasesUpdated(ok(), mutableListOf(paid("GPA.36a", "energy.250.popup")))
        // 10 plus the 250 of energy.250.popup gives 260.
        assertTrue("250 energy credited", waitOnMain(8000) { dust() == 260 })
        assertTrue(waitOnMain { stored("users/$uid/purchase/GPA.36a", "state") == "ACKNOWLEDGED" })

        BottomPopup.addTo(fm, BottomPopupViews.SPECIAL_OFFER_CHECKOUT, R.id.root, "Special offer")
        fm.executePendingTransactions()
        val offer = opened.filterIsInstance<SpecialOfferPopupView>().single()
        waitOnMain(2000) { false }
        // Read rather than assumed to be 260, so the check counts only this purchase: 260 before
        // becomes 480 after special.200's 220.
        val before = dust()
        offer.onPurchasesUpdated(ok(), mutableListOf(paid("GPA.36b", "special.200")))
        assertTrue("220 energy credited", waitOnMain(8000) { dust() == before + 220 })
        assertTrue(waitOnMain { stored("users/$uid/purchase/GPA.36b", "state") == "ACKNOWLEDGED" })
    }
}
