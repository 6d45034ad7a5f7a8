/*
 * Covers two actions of the summary tab's finance card. Tapping the silo is checked both in Store
 * and in the user's Firestore document, and must also cancel the silo-full notification. Showing a
 * reward ad with no ad loaded must send exactly one refusal line on
 * BootService.presentationEmitter and credit nothing. The first test reaches the card through
 * FinanceStatsController.requestView, and the second calls RewardAdsController.show directly.
 */
package com.torvavo.moko.android.components.summary

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.BootService
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.summary.finance.RewardAdsController
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.summary.finance.FinanceStatsController
import com.torvavo.moko.android.service.notifications.UserPropertiesNotificationType
import com.torvavo.moko.user.User
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FinanceTest {

    @After
    fun tearDown() = resetAppState()

    /** Tapping a silo with energy in it moves it into the wallet and cancels the silo-full notification. */
    @Test
    fun tappingTheSiloMovesItsEnergyIntoTheWalletAndCancelsTheSiloFullNotification() {
        val context = RuntimeEnvironment.getApplication()
        // The user starts with 10 in the wallet and 4 in the silo, so emptying the silo should
        // leave 14 and 0.
        val uid = signInWith { User(it).copy(dust = 10, dustCilo = 4) }

        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val siloFull = UserPropertiesNotificationType.DUST_SILO_FULL.id
        // Posts under the same id the app uses for silo-full, so the later null lookup proves the
        // app cancelled it.
        notifications.notify(siloFull, Notification.Builder(context, "test").setContentTitle("silo full").build())

        // Built but never taken through its lifecycle; it is only handed to the controller as its
        // second argument.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        // SummaryFragment hands the controller its activity's (themed) context.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val controller = FinanceStatsController(screen, activity)
        var card: View? = null
        // The view arrives through a callback rather than as a return value, so the test polls
        // until it is set.
        controller.requestView { card = it }
        assertTrue("the finance card inflates", waitOnMain { card != null })

        card!!.findViewById<View>(R.id.energy_boost_progress).performClick()

        assertTrue("silo emptied into the wallet", waitOnMain(8000) {
            Store.currentUser?.let { it.dust == 14 && it.dustCilo == 0 } == true
        })
        assertNull(shadowOf(notifications).getNotification(siloFull))
        val stored = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { stored.isComplete }
        // Firestore reads back whole numbers as Long, so the value goes through Number before
        // comparing.
        assertEquals(14L, (stored.result!!.get("dust") as Number).toLong())
        assertEquals(0L, (stored.result!!.get("dustCilo") as Number).toLong())
    }

    /** With no ad filled (stand-ins), Moko refuses with a line and nothing is credited. */
    @Test
    fun withNoAdFilledMokoRefusesAndNothingIsCredited() {
        FirebaseAuth.getInstance().signInAnonymously()
        assertTrue(waitOnMain { FirebaseAuth.getInstance().uid != null })
        val uid = FirebaseAuth.getInstance().uid!!
        // Writes the user document directly and then waits for Store to report dust 10, so later
        // reads of Store start from a known balance.
        FirebaseFirestore.getInstance().collection("users").document(uid).set(User(uid).copy(dust = 10))
        assertTrue(waitOnMain { Store.currentUser?.dust == 10 })

        val lines = mutableListOf<String>()
        // Collects the text of every line presented while subscribed; disposing at the end keeps
        // later lines out of the count.
        val watching = BootService.presentationEmitter.subscribe { it.say?.message?.let { m -> lines += m } }
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val ads = RewardAdsController(activity)
        // Gives the controller a second to settle before show is called.
        waitOnMain(1000) { false }
        var finished = false
        ads.show({ finished = true })
        waitOnMain(1000) { false }
        watching.dispose()

        // Exactly one refusal line, worded in one of the accepted ways, the completion callback
        // never ran, and the balance is still 10.
        assertEquals(1, lines.size)
        assertTrue(lines.single(), lines.single().contains("ads", ignoreCase = true) || lines.single().contains("later") || lines.single().contains("hungry"))
        assertTrue(!finished)
        assertEquals(10, Store.currentUser!!.dust)
    }
}
