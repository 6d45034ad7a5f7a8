/*
 * Drives the voice settings fragment through its billing callback and checks the signed-in user's
 * voiceAbility preference in Store. A cancelled or failed purchase leaves the preference null. A
 * successful purchase makes the voice available and enabled, and writes a purchase record to
 * Firestore. Turning the fragment's switch off then disables the voice but keeps it available.
 */
package com.torvavo.moko.android.components.settings

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.awaitUserMutator
import com.torvavo.moko.hostFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.waitOnMain
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class VoiceChipTest {

    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server

    @Before
    fun setUp() {
        // Gives every MediaPlayer the shadow creates an empty MediaInfo, whatever its data source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() {
        resetAppState()
    }

    /**
     * Only the response code is set, because that is all onPurchasesUpdated is fed here.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /**
     * Null when no user is signed in or when the preference has never been set, which is how the
     * unpaid case is told apart.
     */
    private fun voice() = Store.currentUser?.preferences?.voiceAbility

    /** Unpaid, nothing changes; paid (by this test), the voice becomes available and on; the switch turns it off. */
    @Test
    fun theVoiceChipIsAvailableOnlyOncePaidAndTheSwitchTurnsItOff() {
        val uid = signInWith()
        awaitUserMutator()
        val chip = hostFragment(VoiceAbilityFragment())

        assertFalse("no store, no activation", chip.view!!.findViewById<TextView>(R.id.activate).isEnabled)
        chip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null)
        chip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null)
        // The condition is never true, so this gives the two failed callbacks the full 1000 ms to
        // act before the null check.
        waitOnMain(1000) { false }
        assertEquals("unpaid: nothing changes", null, voice())

        // Purchase state 0 with acknowledged false is an unacknowledged purchase of the voice
        // product; its orderId GPA.43 becomes the record's document id.
        chip.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(Purchase(
            """{"orderId":"GPA.43","packageName":"com.torvavo.moko","productId":"subscription.voice","purchaseTime":1,"purchaseState":0,"purchaseToken":"token-43","acknowledged":false}""",
            "signature")))
        assertTrue("the voice is available and on", waitOnMain(8000) { voice()?.let { it.isAvailable && it.enabled } == true })
        // The record lives under the user's purchase subcollection, keyed by the purchase's
        // orderId.
        val record = FirebaseFirestore.getInstance().document("users/$uid/purchase/GPA.43").get()
        waitOnMain { record.isComplete }
        assertEquals("ACKNOWLEDGED", record.result!!.getString("state"))

        val switch = chip.view!!.findViewById<SwitchCompat>(R.id.voice_switch)
        assertTrue(waitOnMain { switch.isChecked })
        // Setting isChecked in code fires the switch's listener the same way a tap does.
        switch.isChecked = false
        assertTrue("the switch turns the voice off", waitOnMain(8000) { voice()?.let { it.isAvailable && !it.enabled } == true })
    }
}
