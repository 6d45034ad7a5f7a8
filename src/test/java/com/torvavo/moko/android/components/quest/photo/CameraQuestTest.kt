/*
 * Robolectric tests drive the camera quest screen against a stub HTTP server: each test first sets
 * the labels the server answers for a picture, then opens the camera, presses capture and checks
 * Firestore (the quest log and the queued quest's captures), the signed-in user's energy,
 * experience and traits, and the chat cards Moko shows. setUp routes the shared HTTP client
 * through the stub and grants the camera permission before any activity exists. tearDown closes
 * the activity, resets app state and puts the original client back. Firestore answers arrive
 * asynchronously, so every read helper polls its task with waitOnMain on the main looper.
 */
package com.torvavo.moko.android.components.quest.photo

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Environment
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.QuestReward
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserPreferences
import com.torvavo.moko.user.VoiceAbility
import com.torvavo.moko.user.Subscription
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CameraQuestTest {

    private lateinit var server: StubServer
    private lateinit var client: OkHttpClient
    private lateinit var uid: String
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day (86,400,000 ms) ahead, so neither the quest nor its queue entry expires while a test
     * runs.
     */
    private val tomorrow = Date(System.currentTimeMillis() + 86_400_000)
    private val cat = Quest("q-cat", "Show me a cat", expiration = tomorrow, answers = listOf("cat"),
        rewards = listOf(QuestReward(10, 5), QuestReward(5, 0)))
    /**
     * The queue entry's object id "e1" is the document id openCamera writes to and queuedCaptures
     * reads back, so the three paths must stay in step.
     */
    private val queued = ExpiringQuest(questId = cat.id, objectId = "e1", expiration = tomorrow)

    @Before
    fun setUp() {
        server = StubServer()
        client = HttpExtensions.client
        // The original client is kept in client so tearDown can restore it, and the stub's client
        // is built from it.
        HttpExtensions.client = server.client(client)
        // Granted in setUp because openCamera builds the activity straight away and the camera
        // needs the permission on the first resume.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Moko's service is not running here: the screenshot is shared without Moko's snapshot.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MainService::class.java))
    }

    /**
     * Nullable so tearDown can skip the lifecycle calls when a test never built an activity.
     */
    private var controller: ActivityController<CameraQuestActivity>? = null

    @After
    fun tearDown() {
        // The lifecycle is wound down in order (pause, stop, destroy) before app state is reset,
        // so the activity does not outlive the state it uses.
        controller?.pause()?.stop()?.destroy()
        resetAppState()
        server.close()
        // Restored last so later test classes get the real client back even though this one
        // replaced it.
        HttpExtensions.client = client
    }

    /** Signs in with [user], queues the cat quest and opens the camera as the quest card does (or, without a quest, as the header tile does). */
    private fun openCamera(withQuest: Boolean, user: (String) -> User = { User(it) }): CameraQuestActivity {
        // Kept in uid because every Firestore helper builds its path from it.
        uid = signInWith(user = user)
        val intent = Intent(app, CameraQuestActivity::class.java)
        if (withQuest) {
            // The queue document is written before the activity is built, so the capture has an
            // entry under users/$uid/quest_queue/e1 to be saved onto.
            FirebaseFirestore.getInstance().document("users/$uid/quest_queue/e1").set(queued)
            intent.putExtra("quest", ResolvedUserQuest(cat, queued).toJSON())
        }
        // setup() runs create, start and resume, and the controller is stored for tearDown.
        return Robolectric.buildActivity(CameraQuestActivity::class.java, intent).also { controller = it }.setup().get()
    }

    private fun capture(camera: CameraQuestActivity) = camera.findViewById<View>(R.id.capture).performClick()

    private fun questLog(): List<DocumentSnapshot> {
        val task = FirebaseFirestore.getInstance().collection("users/$uid/quest_log").get()
        waitOnMain { task.isComplete }
        return task.result!!.documents
    }

    private fun queuedCaptures(): List<*>? {
        val task = FirebaseFirestore.getInstance().document("users/$uid/quest_queue/e1").get()
        waitOnMain { task.isComplete }
        // Null when the document has no captures field yet, which is why callers fall back to
        // zero.
        return task.result!!.get("captures") as List<*>?
    }

    /** The first card SayController shows in the camera's chat holder. */
    private fun sayCard(camera: CameraQuestActivity): View? = camera.findViewById<ViewGroup>(R.id.chat_holder).getChildAt(0)

    /** A picture whose label matches the quest's answer is logged, saved as the quest's capture and rewarded. */
    @Test
    fun aMatchingPictureCompletesTheQuestStep() {
        server.putLabels(mapOf("Cat" to 0.95))
        val camera = openCamera(withQuest = true)
        capture(camera)

        // The longer timeout covers the label request to the stub and the Firestore write that
        // follows it.
        assertTrue("the guess is logged", waitOnMain(8000) { questLog().size == 1 })
        assertEquals("Cat", questLog().single().getString("correctGuess"))
        assertTrue("the capture is saved with the queued quest", waitOnMain { queuedCaptures()?.size == 1 })
        assertTrue("the reward's energy outweighs the guess's cost", waitOnMain { Store.currentUser!!.dust > 10 })
        // Either value counts, so the check holds whether the gained experience stays in exp or
        // has already raised the level.
        assertTrue("experience reward", Store.currentUser!!.let { it.exp > 0 || it.level > 1 })
        assertTrue("Moko reacts", waitOnMain { sayCard(camera) != null })
    }

    /** Rules: a label that does not match says so and offers a retry; with no energy left the capture is refused. */
    @Test
    fun aWrongLabelOffersARetryAndNoEnergyRefusesTheCapture() {
        server.putLabels(mapOf("Dog" to 0.95))
        // With dust = 1 the single guess spends the last energy, so the later check expects
        // exactly 0.
        val camera = openCamera(withQuest = true) { User(it).copy(dust = 1) }
        capture(camera)

        assertTrue(waitOnMain(8000) { questLog().size == 1 })
        assertEquals("Dog", questLog().single().getString("popularGuess"))
        assertNull(questLog().single().getString("correctGuess"))
        assertTrue("Moko says it is wrong", waitOnMain { sayCard(camera) != null })
        assertTrue("the guess cost the last energy", waitOnMain { Store.currentUser!!.dust == 0 })
        assertEquals("nothing saved", 0, queuedCaptures()?.size ?: 0)

        // The first click after a wrong answer only restarts the camera, so the second click is
        // the capture that must be refused for lack of energy.
        capture(camera) // the capture button now restarts the camera
        capture(camera)
        // Always false, so it simply runs the main looper for a second to let the toast be posted.
        waitOnMain(1000) { false }
        assertEquals("You have 0 - capturing a photo requires 1 energy.", ShadowToast.getTextOfLatestToast())
        // Exactly one /label request proves the refused capture never reached the server.
        assertEquals("no second picture is labelled", 1, server.requests("/label").size)
    }

    /** A generic capture rewards the trait its labels name and experience, and Moko answers with a line. */
    @Test
    fun aGenericCaptureRewardsTheTraitItsLabelNames() {
        server.putLabels(mapOf("Burger" to 0.95))
        val camera = openCamera(withQuest = false)
        // Read before the capture, so the later check sees whether the burger label changed the
        // trait.
        val hunger = Store.currentUser!!.character.hungriness.value
        capture(camera)

        assertTrue("the guess is logged", waitOnMain(8000) { questLog().size == 1 })
        // A capture opened without a quest is still logged, but with no questId.
        assertNull(questLog().single().getString("questId"))
        assertTrue("food trait and experience", waitOnMain { Store.currentUser!!.let { it.character.hungriness.value != hunger && (it.exp > 0 || it.level > 1) } })
        assertEquals("Burger", Environment.lastGuess)
        assertTrue("Moko answers", waitOnMain(3000) { sayCard(camera) != null })
    }

    /** After a correct guess the cancel button shares a screenshot written to the cache through the FileProvider. */
    @Test
    fun aCorrectGuessIsSharedAsAScreenshot() {
        server.putLabels(mapOf("Burger" to 0.95))
        val camera = openCamera(withQuest = false)
        capture(camera)
        assertTrue(waitOnMain(8000) { questLog().size == 1 })

        camera.findViewById<View>(R.id.cancel_view).performClick()
        var shared: Intent? = null
        // nextStartedActivity hands each started intent out only once, so the first non-null one
        // is kept in shared.
        assertTrue("a share intent starts", waitOnMain { shadowOf(camera).nextStartedActivity?.also { shared = it } != null })
        assertEquals(Intent.ACTION_SEND, shared!!.action)
        assertEquals("image/png", shared!!.type)
        val uri = shared!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.torvavo.moko.fileprovider", uri.authority)
        // The URI's last segment is the file name under cacheDir/images, so the screenshot must
        // really be on disk.
        assertTrue(File(File(camera.cacheDir, "images"), uri.lastPathSegment!!).exists())
    }

    /** The heart on Moko's line stores it in liked_says; the card's menu toggles auto-speak. */
    @Test
    fun aLikedLineIsStoredAndTheMenuTogglesAutoSpeak() {
        server.putLabels(mapOf("Burger" to 0.95))
        // Voice is off but the subscription runs until tomorrow, so the menu's first item can turn
        // auto-speak on.
        val voice = VoiceAbility(enabled = false, subscription = Subscription(true, tomorrow))
        val camera = openCamera(withQuest = false) { User(it).copy(preferences = UserPreferences(voiceAbility = voice)) }
        capture(camera)
        assertTrue(waitOnMain(8000) { sayCard(camera) != null })

        sayCard(camera)!!.findViewById<View>(R.id.heart_animation_view).performClick()
        // Re-queries liked_says on each call, so waitOnMain sees new writes.
        val liked = { FirebaseFirestore.getInstance().collection("users/$uid/liked_says").get().also { t -> waitOnMain { t.isComplete } }.result!!.documents }
        assertTrue("the line is stored", waitOnMain { liked().size == 1 })
        assertEquals(uid, liked().single().getString("user_uid"))

        sayCard(camera)!!.findViewById<View>(R.id.more).performClick()
        waitOnMain(300) { false }
        // The popup's content may be the ListView itself or a group holding it as its first child,
        // and both layouts are accepted.
        val items = shadowOf(app).latestPopupWindow.contentView.let { it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView }
        items.performItemClick(null, 0, 0) // "Speak automatically"
        assertTrue("auto-speak is on", waitOnMain { Store.currentUser!!.preferences.voiceAbility?.enabled == true })
    }
}
