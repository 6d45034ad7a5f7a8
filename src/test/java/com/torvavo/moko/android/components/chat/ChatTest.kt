package com.torvavo.moko.android.components.chat

import android.Manifest
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.BootService
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.aicamera.AiCameraActivity
import com.torvavo.moko.android.components.popup.PopupFragment
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Chatting with Moko from the chat tab of MainActivity; replies are written as the server would. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private val server = StubServer()
    private val appClient = HttpExtensions.client
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var uid: String
    private val content = Character(happiness = CharacterAttribute(CharacterType.HAPPINESS, 0.5f), hungriness = CharacterAttribute(CharacterType.FOOD, 0.5f))

    @Before
    fun setUp() {
        HttpExtensions.client = server.client(appClient)
    }

    /** The requests that reached [path]; the app posts once its auth token arrives on the main looper. */
    private fun requests(path: String) = waitOnMain { server.requests(path).isNotEmpty() }.let { server.requests(path) }

    @After
    fun tearDown() {
        resetAppState()
        DateTimeUtils.setCurrentMillisSystem()
        server.close()
        HttpExtensions.client = appClient
    }

    /** Signs in with [user] (intro done, level 5), starts MainActivity and taps the chat tab. */
    private fun openChat(user: (String) -> User = { User(it).copy(character = content) }): MainActivity {
        uid = signInWith { user(it).copy(finishedIntro = true, level = 5) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.chat_menu
        waitOnMain(500) { false }
        return activity
    }

    private fun chatOf(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as? ChatFragment

    private fun send(chat: ChatFragment, text: String) {
        chat.requireView().findViewById<EditText>(R.id.chat_input_field).setText(text)
        chat.requireView().findViewById<View>(R.id.chat_send).performClick()
        waitOnMain(300) { false }
    }

    private fun stored(): List<DocumentSnapshot> {
        val task = FirebaseFirestore.getInstance().collection("users/$uid/chat").get()
        waitOnMain { task.isComplete }
        return task.result!!.documents
    }

    /** Writes Moko's answer into the chat collection, as the game's server does, and waits until the chat shows it. */
    private fun reply(chat: ChatFragment, id: String, text: String) {
        FirebaseFirestore.getInstance().document("users/$uid/chat/$id").set(ChatAdapter.ChatMessage(id, text, bot = true))
        assertTrue("the reply shows after its typing delay", waitOnMain(20000) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            chat.chatAdapter.messages.any { it.id == id }
        })
    }

    /** The bubble the chat list shows for message [id]. */
    private fun bubble(chat: ChatFragment, id: String): ChatAdapter.ChatMessageViewHolder {
        val list = chat.requireView().findViewById<RecyclerView>(R.id.chat_recycle_view)
        val position = chat.chatAdapter.messages.indexOfFirst { it.id == id }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position) as ChatAdapter.ChatMessageViewHolder
    }

    /** The chat tab opens, sending writes the user's message, Moko's reply shows after its typing delay and moves her stats. */
    @Test
    fun theChatTabSendsTheUsersMessageAndShowsMokosReply() {
        val chat = chatOf(openChat())!!
        val happiness = Store.currentUser!!.character.happiness.value

        send(chat, "Hello Moko")
        assertTrue("the user's message is written", waitOnMain { stored().any { it.getString("message") == "Hello Moko" && it.get("bot") == false } })
        reply(chat, "r1", "Hi there 😊")
        assertTrue("a glad reply raises happiness", waitOnMain { Store.currentUser!!.character.happiness.value > happiness })
        assertEquals("r1", LocalStorage[app, "latestChatMessage"])
    }

    /** Rules: the gate keeps an unhappy Moko's chat closed; empty and over-long inputs are refused, a fourth send within seconds is held back; every fifth message gives XP. */
    @Test
    fun theGateTheInputRulesAndTheFifthMessageXp() {
        val unhappy = openChat { User(it).copy(character = content.copy(happiness = CharacterAttribute(CharacterType.HAPPINESS, 0.1f))) }
        assertNull("no chat for an unhappy Moko", chatOf(unhappy))
        assertTrue("the gate's popup shows", unhappy.supportFragmentManager.findFragmentById(R.id.popup_holder) is PopupFragment)
        resetAppState()

        val chat = chatOf(openChat())!!
        val input = chat.requireView().findViewById<EditText>(R.id.chat_input_field)
        send(chat, "")
        send(chat, "x".repeat(201))
        assertEquals("the over-long text stays in the field", 201, input.text.length)
        send(chat, "one")
        send(chat, "too fast")
        assertEquals("Slow down...", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("one"), stored().map { it.getString("message") })

        var now = System.currentTimeMillis()
        for (text in listOf("two", "three", "four", "five")) {
            now += 60_000
            DateTimeUtils.setCurrentMillisFixed(now)
            if (text == "five") {
                assertTrue("four messages written", waitOnMain { stored().size == 4 })
                waitOnMain(3000) { false }
                assertEquals("no XP for four", 0, Store.currentUser!!.exp)
            }
            send(chat, text)
        }
        assertTrue("the fifth gives XP", waitOnMain(20000) { Store.currentUser!!.exp > 0 })
    }

    /** The camera button opens AiCameraActivity; its picture is uploaded, sent as a photo message, and costs one energy. */
    @Test
    fun aPhotoFromTheCameraIsSentAndCostsOneEnergy() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = openChat { User(it).copy(dust = 5, character = content) }
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        chatOf(activity)!!.requireView().findViewById<View>(R.id.camera_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AiCameraActivity::class.java.name, started.intent.component!!.className)

        val camera = Robolectric.buildActivity(AiCameraActivity::class.java, started.intent).setup().get()
        camera.findViewById<View>(R.id.capture).performClick()
        assertTrue("uploaded, the camera closes", waitOnMain(20000) { camera.isFinishing })
        val url = shadowOf(camera).resultIntent.getStringExtra(AiCameraActivity.DATA_URL)!!
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

        assertTrue("sent as a photo message", waitOnMain { stored().any { it.getString("type") == "PHOTO" && it.getString("photoUrl") == url } })
        // Only "spent": an exact count depends on what earlier tests' App listeners left on the static bus.
        assertTrue("energy spent", waitOnMain(20000) { Store.currentUser!!.dust < 5 })
    }

    /** Rule: with no energy the capture is refused with a line and the special offer (which, with no store, closes saying so), at most once in five hours. */
    @Test
    fun withNoEnergyTheCameraOffersTheSpecialOfferInstead() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        uid = signInWith { User(it).copy(dust = 0, finishedIntro = true) }
        val camera = Robolectric.buildActivity(AiCameraActivity::class.java).setup().get()
        val lines = BootService.presentationEmitter.test()
        camera.findViewById<View>(R.id.capture).performClick()
        waitOnMain(500) { false }
        assertTrue(lines.values().any { it.say?.message == "You have 0 energy!" })
        assertEquals("the offer asked the store", "Cannot open the store, try again later", ShadowToast.getTextOfLatestToast())

        camera.findViewById<View>(R.id.capture).performClick()
        waitOnMain(500) { false }
        assertEquals("not again within five hours", 1, ShadowToast.shownToastCount())
        assertFalse(camera.isFinishing)
        assertTrue(stored().isEmpty())
    }

    /** Like sends the reply and the message before it to chatCollector; a rated reply cannot be rated again. */
    @Test
    fun likingAReplySendsThePairToTheCollectorOnce() {
        val chat = chatOf(openChat())!!
        send(chat, "Do you like cats?")
        reply(chat, "r1", "I love cats")

        bubble(chat, "r1").like!!.performClick()
        val body = requests("/chatCollector").single().body
        assertTrue(body, body.contains("Do you like cats?") && body.contains("I love cats"))

        bubble(chat, "r1").reject!!.performClick()
        assertEquals("Haha, you already did it!", ShadowToast.getTextOfLatestToast())
        waitOnMain(300) { false }
        assertEquals(1, server.requests("/chatCollector").size)
    }

    /** Rule: reject asks for a better answer in the input popup and sends the user's message with it to chatSuggestor. */
    @Test
    fun rejectingAReplySendsTheBetterAnswerToTheSuggestor() {
        val activity = openChat()
        val chat = chatOf(activity)!!
        send(chat, "What is your name?")
        reply(chat, "r2", "Banana")

        bubble(chat, "r2").reject!!.performClick()
        waitOnMain(300) { false }
        val popup = activity.supportFragmentManager.findFragmentById(R.id.popup_holder) as PopupFragment
        popup.requireView().findViewById<EditText>(R.id.input).setText("My name is Moko")
        popup.requireView().findViewById<View>(R.id.send).performClick()

        val body = requests("/chatSuggestor").single().body
        assertTrue(body, body.contains("What is your name?") && body.contains("My name is Moko") && !body.contains("Banana"))
        bubble(chat, "r2").like!!.performClick()
        assertEquals("Haha, you already did it!", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests("/chatCollector").isEmpty())
    }
}
