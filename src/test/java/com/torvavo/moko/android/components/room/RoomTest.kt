package com.torvavo.moko.android.components.room

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.presentations.closet.HairCutPresentable
import org.joda.time.DateTime
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserTags
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import com.unity3d.player.UnityPlayer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomTest {

    private lateinit var server: StubServer
    private lateinit var client: OkHttpClient
    private lateinit var uid: String

    private val shirt = ShopItem("shirt-1", ShopItem.ShopItemType.Shirt, "shirtObj", "shirtTex", "Blue shirt", price = 30, level = 1)
    private val pricey = ShopItem("hat-1", ShopItem.ShopItemType.Hats, "hatObj", "", "Gold hat", price = 500, level = 1)
    private val highLevel = ShopItem("shoes-9", ShopItem.ShopItemType.Shoes, "shoesObj", "", "Rocket shoes", price = 20, level = 9)
    private val vip = ShopItem("glasses-v", ShopItem.ShopItemType.Glasses, "glassesObj", "", "VIP glasses", price = 20, level = 1, exclusiveFor = listOf("patron"))
    private val owned = ShopItem("trousers-1", ShopItem.ShopItemType.Trousers, "trousersObj", "", "Jeans", price = 20, level = 1)

    @Before
    fun setUp() {
        server = StubServer()
        client = HttpExtensions.client
        HttpExtensions.client = server.client(client)
    }

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseFirestore.getInstance().clearPersistence()
        UnityPlayer.clearMessages()
        Store.cleanUp()
        server.close()
        HttpExtensions.client = client
    }

    /** Signs in, stores the user, the shop_v2 items and one receipt, and opens the room in an activity as MainActivity does. */
    private fun openRoom(dust: Int): Pair<AppCompatActivity, RoomFragment> {
        FirebaseAuth.getInstance().signInAnonymously()
        assertTrue(waitOnMain { FirebaseAuth.getInstance().uid != null })
        uid = FirebaseAuth.getInstance().uid!!
        val db = FirebaseFirestore.getInstance()
        db.collection("users").document(uid).set(User(uid).copy(dust = dust, level = 3,
            tags = UserTags(tags = listOf(UserTags.Tag("friend")))))
        listOf(shirt, pricey, highLevel, vip, owned).forEach { db.collection("shop_v2").document(it.id).set(it) }
        db.collection("users/$uid/inventory").add(ShopItemReceipt(owned.id, owned.type, owned.price))
        assertTrue("the app holds the signed-in user", waitOnMain { Store.currentUser?.dust == dust })

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.root })
        val room = RoomFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.root, room).commitNow()
        assertTrue("the room lists the shop", waitOnMain(8000) { holders(room).size == 5 })
        return activity to room
    }

    private fun holders(room: RoomFragment): List<ShopAdapter.ShopItemViewHolder> {
        val list = room.view?.findViewById<RecyclerView>(R.id.room_recycle_view) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) as ShopAdapter.ShopItemViewHolder? }
    }

    private fun holderOf(room: RoomFragment, item: ShopItem) = holders(room).first { it.currentlyBinded?.item?.id == item.id }

    private fun storedUser(): User {
        val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { task.isComplete }
        return task.result!!.toObject(User::class.java)!!
    }

    /** Job 39: the room lists shop_v2 items with their locks; tapping one makes Moko wear it without saving. */
    @Test
    fun theRoomListsItemsWithTheirLocksAndATapTriesAnItemOnWithoutSavingIt() {
        val (_, room) = openRoom(dust = 100)
        assertEquals(ShopAdapter.State.OnShelf, holderOf(room, shirt).state)
        assertEquals(ShopAdapter.State.UnavailableDueToLevel, holderOf(room, highLevel).state)
        assertEquals(ShopAdapter.State.UnavailableDueToExclusivity, holderOf(room, vip).state)
        assertEquals(ShopAdapter.State.Purchased, holderOf(room, owned).state)

        UnityPlayer.clearMessages()
        holderOf(room, shirt).view.performClick()
        waitOnMain(500) { false }

        assertTrue("Moko tries the shirt on", UnityPlayer.messages().any {
            it.gameObject == "GirlObj" && it.method == "ApplySingle" && it.argument.contains("shirtObj")
        })
        assertEquals("default", storedUser().wear_v2[ShopItem.ShopItemType.Shirt.toString()]?.id)
        assertEquals(100, storedUser().dust)
    }
}
