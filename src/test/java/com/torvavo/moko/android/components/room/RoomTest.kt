/*
 * Robolectric tests cover the room's shop list, trying on and buying clothes, and the haircut line
 * Moko offers. openRoom signs in a level 3 user tagged "friend", writes five shop_v2 items and one
 * inventory receipt, then attaches RoomFragment to a host activity and waits until its adapter
 * holds all five items with the receipt merged in. holders lays out the RecyclerView so view
 * holders exist to read states from and click. Results are checked by rereading the stored user
 * and receipts from Firestore and by the messages recorded on UnityPlayer, which tests clear
 * before the action under test.
 */
package com.torvavo.moko.android.components.room

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.views.Energy200PopupView
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.presentations.closet.HairCutPresentable
import com.torvavo.moko.awaitUserMutator
import com.torvavo.moko.hostActivity
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserTags
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import org.joda.time.DateTime
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server
    private lateinit var uid: String

    /**
     * Level 1 and a price of 30, so it is on the shelf and affordable with 40 or 100 energy.
     */
    private val shirt = ShopItem("shirt-1", ShopItem.ShopItemType.Shirt, "shirtObj", "shirtTex", "Blue shirt", price = 30, level = 1)
    /**
     * A price of 500 exceeds every balance used here, which drives the checkout case.
     */
    private val pricey = ShopItem("hat-1", ShopItem.ShopItemType.Hats, "hatObj", "", "Gold hat", price = 500, level = 1)
    /**
     * Level 9 is above the user's level 3, so it is locked by level.
     */
    private val highLevel = ShopItem("shoes-9", ShopItem.ShopItemType.Shoes, "shoesObj", "", "Rocket shoes", price = 20, level = 9)
    /**
     * Exclusive to "patron" while the user is tagged only "friend", so it is locked by
     * exclusivity.
     */
    private val vip = ShopItem("glasses-v", ShopItem.ShopItemType.Glasses, "glassesObj", "", "VIP glasses", price = 20, level = 1, exclusiveFor = listOf("patron"))
    /**
     * openRoom stores a receipt for this item, so it shows as purchased.
     */
    private val owned = ShopItem("trousers-1", ShopItem.ShopItemType.Trousers, "trousersObj", "", "Jeans", price = 20, level = 1)

    @After
    fun tearDown() {
        resetAppState()
    }

    /** Signs in, stores the user, the shop_v2 items and one receipt, and opens the room in an activity as MainActivity does. */
    private fun openRoom(dust: Int): Pair<AppCompatActivity, RoomFragment> {
        // The level and tag chosen here are what put highLevel and vip behind their locks.
        uid = signInWith { User(it).copy(dust = dust, level = 3, tags = UserTags(tags = listOf(UserTags.Tag("friend")))) }
        val db = FirebaseFirestore.getInstance()
        // Item ids double as document ids, so holderOf can match a holder by item id.
        listOf(shirt, pricey, highLevel, vip, owned).forEach { db.collection("shop_v2").document(it.id).set(it) }
        db.collection("users/$uid/inventory").add(ShopItemReceipt(owned.id, owned.type, owned.price))
        awaitUserMutator()
        val activity = hostActivity()
        val room = RoomFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.root, room).commitNow()
        // The shop comes from the task onCreate puts on executionContext (its Firestore answer lands on the main looper),
        // the receipt from a snapshot listener on the executor; the adapter diffs each list on its own thread and takes
        // it on the main looper.
        assertTrue("the room lists the shop and the receipt", waitOnMain(8000) {
            // Five entries with one receipt attached means both the shop query and the inventory
            // listener have delivered.
            room.shopAdapter?.currentList.orEmpty().let { it.size == 5 && it.any { p -> p.receipt != null } }
        })
        return activity to room
    }

    private fun holders(room: RoomFragment): List<ShopAdapter.ShopItemViewHolder> {
        val list = room.view?.findViewById<RecyclerView>(R.id.room_recycle_view) ?: return emptyList()
        // An exact 1080 by 4000 measure and layout make the RecyclerView bind holders, since
        // findViewHolderForAdapterPosition returns null for positions that were never laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // mapNotNull drops any position that still did not get a holder.
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) as ShopAdapter.ShopItemViewHolder? }
    }

    /**
     * first() throws if the item has no bound holder, which fails the test at the lookup.
     */
    private fun holderOf(room: RoomFragment, item: ShopItem) = holders(room).first { it.currentlyBinded?.item?.id == item.id }

    private fun storedUser(): User {
        val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { task.isComplete }
        return task.result!!.toObject(User::class.java)!!
    }

    private fun receipts(): List<String> {
        val task = FirebaseFirestore.getInstance().collection("users/$uid/inventory").get()
        waitOnMain { task.isComplete }
        // Only the shopItemId of each receipt is returned, so membership checks are by item id.
        return task.result!!.documents.map { it.getString("shopItemId")!! }
    }

    /** The room lists shop_v2 items with their locks; tapping one makes Moko wear it without saving. */
    @Test
    fun theRoomListsItemsWithTheirLocksAndATapTriesAnItemOnWithoutSavingIt() {
        val (_, room) = openRoom(dust = 100)
        assertEquals(ShopAdapter.State.OnShelf, holderOf(room, shirt).state)
        assertEquals(ShopAdapter.State.UnavailableDueToLevel, holderOf(room, highLevel).state)
        assertEquals(ShopAdapter.State.UnavailableDueToExclusivity, holderOf(room, vip).state)
        assertEquals(ShopAdapter.State.Purchased, holderOf(room, owned).state)

        // Cleared so the following check only sees messages caused by the tap.
        UnityPlayer.clearMessages()
        holderOf(room, shirt).view.performClick()
        waitOnMain(500) { false }

        assertTrue("Moko tries the shirt on", UnityPlayer.messages().any {
            it.gameObject == "GirlObj" && it.method == "ApplySingle" && it.argument.contains("shirtObj")
        })
        // wear_v2 is keyed by the type's string, and a still "default" shirt with dust still at
        // 100 shows the tap neither saved nor charged anything.
        assertEquals("default", storedUser().wear_v2[ShopItem.ShopItemType.Shirt.toString()]?.id)
        assertEquals(100, storedUser().dust)
    }

    /** Enough energy buys (receipt, debit, worn and saved); too little shows the checkout popup and debits nothing. */
    @Test
    fun buyingWithEnoughEnergyStoresTheReceiptDebitsAndWearsAndWithTooLittleShowsTheCheckout() {
        // 40 energy: a second debit of the 30 would go below zero and is refused, so the stored 10 is exact.
        val (activity, room) = openRoom(dust = 40)

        holderOf(room, shirt).buyButtonView.performClick()
        assertTrue("the shirt is worn and saved", waitOnMain(15000) {
            storedUser().wear_v2[ShopItem.ShopItemType.Shirt.toString()]?.id == shirt.id
        })
        // Worked example: 40 minus the shirt's 30 leaves 10.
        assertTrue("the price is debited", waitOnMain(8000) { storedUser().dust == 10 })
        assertTrue(shirt.id in receipts())
        assertTrue(UnityPlayer.messages().any { it.method == "ApplySingle" && it.argument.contains("shirtObj") })

        val opened = mutableListOf<Fragment>()
        // Registered only after the purchase, so just the fragments opened by the second tap are
        // recorded, and false leaves child fragment managers out.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) { opened += f }
        }, false)
        // The pricey hat costs 500 against the 10 left.
        holderOf(room, pricey).buyButtonView.performClick()
        // With no Play Store the checkout closes itself again ("Cannot open the store"), so its opening is what is checked.
        assertTrue("the energy checkout opens", waitOnMain {
            opened.any { it is BottomPopup } && opened.any { it is Energy200PopupView }
        })
        // Runs the looper half a second so a late debit or receipt would have time to land before
        // the checks.
        waitOnMain(500) { false }
        assertEquals(10, storedUser().dust)
        assertFalse(pricey.id in receipts())
    }

    /** The haircut line's button stores the haircut time, spends energy and shortens Moko's hair (Unity blend). */
    @Test
    fun theHaircutButtonStoresTheTimeSpendsEnergyAndShortensTheHair() {
        // 15 energy and a haircut 60 days old make the user eligible, and the expected 5
        // afterwards means 10 is spent: 15 minus 10.
        uid = signInWith { User(it).copy(dust = 15, last_haircut = DateTime.now().minusDays(60).toDate()) }
        awaitUserMutator()
        val user = Store.currentUser!!
        val core = CoreContext(RuntimeEnvironment.getApplication())

        assertTrue(HairCutPresentable.isEligibleQualifier(MokoAppearedAction, ActionStore(), core, user))
        // Each !! fails the test if no line, say or action is produced for this user.
        val button = HairCutPresentable.maybePresentation(core, MokoAppearedAction, ActionStore(), user).blockingGet()!!.say!!.action!!
        assertEquals("GET HAIRCUT", button.title)

        UnityPlayer.clearMessages()
        button.effect!!.invoke()
        assertTrue("haircut stored and 10 energy spent", waitOnMain(8000) {
            // The stored haircut time must be within the last minute, so it was written by this
            // button.
            storedUser().let { it.dust == 5 && it.last_haircut.after(DateTime.now().minusMinutes(1).toDate()) }
        })
        assertTrue("the hair blend is sent", waitOnMain { UnityPlayer.messages().any { it.method == "AddBlendTask" } })
    }

    /** Haircut rules: no line with short hair or 5 energy or less; 6 to 10 energy pays 5 for the cut. */
    @Test
    fun theHaircutLineNeedsLongHairAndEnergyAndItsPriceFollowsTheWallet() {
        uid = signInWith { User(it).copy(dust = 8, last_haircut = DateTime.now().minusDays(60).toDate()) }
        awaitUserMutator()
        val core = CoreContext(RuntimeEnvironment.getApplication())
        val user = Store.currentUser!!
        // A haircut one day old counts as short hair, so there is no line.
        assertFalse(HairCutPresentable.isEligibleQualifier(MokoAppearedAction, ActionStore(), core, user.copy(last_haircut = DateTime.now().minusDays(1).toDate())))
        assertFalse(HairCutPresentable.isEligibleQualifier(MokoAppearedAction, ActionStore(), core, user.copy(dust = 5)))
        assertTrue(HairCutPresentable.isEligibleQualifier(MokoAppearedAction, ActionStore(), core, user))

        HairCutPresentable.maybePresentation(core, MokoAppearedAction, ActionStore(), user).blockingGet()!!.say!!.action!!.effect!!.invoke()
        // Worked example: with 8 energy the cut costs 5, leaving 3.
        assertTrue("5 energy spent", waitOnMain(8000) { storedUser().dust == 3 })
    }
}
