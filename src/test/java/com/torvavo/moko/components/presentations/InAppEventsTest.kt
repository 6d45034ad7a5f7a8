/*
 * Checks that each in-app action is answered by its own presentable. Each action is offered to a
 * shared ActionStore and then drawn many times through TriggerCore.select, because selection is
 * chance-based. The same presentable is then asked directly for its line. Two presentables'
 * buttons are checked for the intent actions they fire. Latches are cleared afterwards so later
 * tests are not blocked.
 */
package com.torvavo.moko.components.presentations

import android.content.Context
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.AccountLinkedToGoogleAction
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AdvertisementWatched
import com.torvavo.moko.components.actions.GeoQuestSuccess
import com.torvavo.moko.components.actions.LocationPermissionsDenied
import com.torvavo.moko.components.actions.LocationPermissionsGranted
import com.torvavo.moko.components.actions.NotEnoughEnergyAction
import com.torvavo.moko.components.actions.PatreonMenuClicked
import com.torvavo.moko.components.actions.QuestScrollAction
import com.torvavo.moko.components.presentations.energy.NotEnoughEnergyForShop
import com.torvavo.moko.components.presentations.greeting.PatreonPresentable
import com.torvavo.moko.components.presentations.misc.AccountLinkedToGoogle
import com.torvavo.moko.components.presentations.misc.OnAdsRewardPresentable
import com.torvavo.moko.components.presentations.permissions.LocationPermissionsDeniedPresentable
import com.torvavo.moko.components.presentations.permissions.LocationPermissionsGrantedPresentable
import com.torvavo.moko.components.presentations.quest.GeoQuestPresentable
import com.torvavo.moko.components.presentations.quest.QuestScrollPresentable
import com.torvavo.moko.components.trigger.TriggerCore
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import com.torvavo.moko.awaitSignedOutStart
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.torvavo.moko.components.actions.EnergyShopOpened as EnergyShopOpenedAction
import com.torvavo.moko.components.presentations.misc.EnergyShopOpened as EnergyShopLine

/** The in-app events the app's screens offer are each answered, through TriggerCore, by their own presentable. */
@RunWith(RobolectricTestRunner::class)
class InAppEventsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Zero dust is the state every case runs in.
     */
    private val user = User("in-app-test", name = "Ann", dust = 0)
    /**
     * Shared by all cases, so earlier offered actions stay in the store while later ones are
     * drawn.
     */
    private val store = ActionStore()

    @Before
    fun setUp() = awaitSignedOutStart()

    @After
    fun tearDown() {
        // Presentables chosen here may latch themselves; clearing the preferences lets other tests
        // select them again.
        context.getSharedPreferences("latching", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @Test
    fun eachInAppEventIsAnsweredByItsPresentable() {
        val core = CoreContext(context)
        // Each action is paired with the one presentable expected to answer it.
        val cases = listOf<Pair<Action, Triggerable>>(
            PatreonMenuClicked to PatreonPresentable,
            EnergyShopOpenedAction() to EnergyShopLine,
            NotEnoughEnergyAction(NotEnoughEnergyAction.TransactionSource.SHOP) to NotEnoughEnergyForShop,
            QuestScrollAction to QuestScrollPresentable,
            GeoQuestSuccess(GeoQuest()) to GeoQuestPresentable,
            AdvertisementWatched(true) to OnAdsRewardPresentable,
            LocationPermissionsGranted to LocationPermissionsGrantedPresentable,
            LocationPermissionsDenied to LocationPermissionsDeniedPresentable,
            AccountLinkedToGoogleAction to AccountLinkedToGoogle
        )
        cases.forEach { (action, expected) ->
            store.offer(action)
            // With 300 draws, a presentable that wins only by chance still shows up. mapNotNull
            // drops draws where nothing was selected.
            val picks = (1..300).mapNotNull { TriggerCore.select(action, store, core, user).blockingGet() }
            assertTrue("${action.id} is answered by ${expected::class.java.simpleName}", expected in picks)
            // Calling the presentable directly checks that it produces a line, apart from whether
            // selection picked it.
            assertTrue("${expected::class.java.simpleName} has a line", expected.maybePresentation(core, action, store, user).blockingGet()?.say != null)
        }
        // The buttons: the wallet after a refused purchase, another ad after a watched one.
        val wallet = NotEnoughEnergyForShop.maybePresentation(core, NotEnoughEnergyAction(NotEnoughEnergyAction.TransactionSource.SHOP), store, user).blockingGet()!!.say!!.action!!
        // A refused shop purchase gets a button that opens the finances summary.
        assertEquals("INTENT_ACTION_OPEN_SUMMARY_FINANCES", wallet.intent!!.action)
        val again = OnAdsRewardPresentable.maybePresentation(core, AdvertisementWatched(true), store, user).blockingGet()!!.say!!.action!!
        // A watched reward ad gets a button that starts another one.
        assertEquals("INTENT_ACTION_WATCH_REWARD_ADD", again.intent!!.action)
    }
}
