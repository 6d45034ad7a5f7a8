/*
 * Drives the game-over flow. Each test signs in a user whose gameOverId is g1, writes the matching
 * game_over/g1 document, lets MainActivity redirect, then builds GameOverActivity from the intent
 * it started. setUp routes HttpExtensions.client through a StubServer, so the plea's /sentiment
 * call gets the score set with putSentiment. tearDown puts the client back before the server
 * closes. Checks read users/{uid} back from Firestore and look at the screen's views. advanceUntil
 * runs the main looper's clock wherever animations or delays come before an outcome.
 */
package com.torvavo.moko.android.components.gameover

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.QuestCapture
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.awaitUserMutator
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A user whose Moko is gone lands on GameOverActivity, and revives or forgets her there. */
@RunWith(RobolectricTestRunner::class)
class GameOverTest {

    private lateinit var server: StubServer
    /**
     * Captured when the test instance is built, before setUp swaps it, so tearDown can put the
     * app's own client back.
     */
    private val httpClient = HttpExtensions.client

    @Before
    fun setUp() {
        // A fresh server per test, so requests("/sentiment") counts only this test's calls.
        server = StubServer()
        HttpExtensions.client = server.client(httpClient)
        // The front's goodbye music (R.raw.goodbye) opens as a playable sound.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    @After
    fun tearDown() {
        HttpExtensions.client = httpClient
        server.close()
        resetAppState()
    }

    private fun userDoc(uid: String): User {
        val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { task.isComplete }
        // Both non-null assertions throw if the user document is missing.
        return task.result!!.toObject(User::class.java)!!
    }

    /** Signs in a user whose Moko is gone (game_over/g1 with [revivals]) and opens the game-over screen MainActivity sends it to. */
    private fun gameOverScreen(user: (String) -> User, revivals: Int = 0): Activity {
        // Each revival entry is one used attempt out of three: 0 entries leave 3, and 3 entries
        // show "0 attempts left".
        val uid = signInWith { user(it).copy(gameOverId = "g1") }
        awaitUserMutator()
        FirebaseFirestore.getInstance().document("users/$uid/game_over/g1")
            .set(GameOverMetaData("g1", ReasonCode.TOO_HUNGRY, revivals = List(revivals) { GameOverRevival(RevivalTypeCode.POEM, "please") }))
        // create() alone is enough for MainActivity to send the user on to the game-over screen.
        Robolectric.buildActivity(MainActivity::class.java).create()
        val next = started(GameOverActivity::class.java)
        assertNotNull("MainActivity sends the user to the game-over screen", next)
        val screen = Robolectric.buildActivity(GameOverActivity::class.java, next).setup().get()
        // Gives the screen time to load the g1 document before the tests read its texts.
        waitOnMain(1000) { false }
        return screen
    }

    /** The activity of [type] asked for next; other asks are passed over (a new App sends a still signed-out user to sign in). */
    private fun started(type: Class<out Activity>): Intent? {
        var found: Intent? = null
        // Drains the app's queue of started activities until a match is found; non-matching
        // intents taken before it are discarded, and waitOnMain keeps retrying while none matches.
        waitOnMain { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.component!!.className == type.name }?.also { found = it } != null }
        return found
    }

    /** Runs the main looper's clock forward (animations, delays) until [done] holds, at most [seconds] of app time. */
    private fun advanceUntil(seconds: Long, done: () -> Boolean): Boolean {
        // Four 250 ms steps per second: for example, 60 gives 240 steps, or 60 s of app time. The
        // 40 ms real sleep lets background work such as Firestore progress between steps.
        repeat((seconds * 4).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            if (done()) return true
            Thread.sleep(40)
        }
        // One last check after the loop, in case the last step completed the work.
        return done()
    }

    private fun plead(screen: Activity, message: String) {
        screen.findViewById<EditText>(R.id.messageField).setText(message)
        screen.findViewById<View>(R.id.saveButton).performClick()
    }

    /**
     * Null when the view is absent, for example once the screen has swapped its layout.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id)?.text?.toString()

    /** A heartfelt plea scored above the threshold brings Moko back, reset, with 80 % of the energy spent. */
    @Test
    fun aPleaAboveTheThresholdRevivesMoko() {
        // High happiness, so the check below shows that revival resets it to 0.
        val happy = Character(happiness = CharacterAttribute(CharacterType.HAPPINESS, 0.9f))
        val screen = gameOverScreen({ User(it).copy(dust = 100, character = happy) })
        val uid = FirebaseAuth.getInstance().uid!!
        assertEquals("She was too hungry and you didn't seem to care", text(screen, R.id.subtitle))
        assertFalse(text(screen, R.id.first_met_field).isNullOrBlank())

        screen.findViewById<View>(R.id.button2).performClick()
        assertTrue("the plea screen opens", waitOnMain { screen.findViewById<View>(R.id.messageField) != null })
        // The score must be set before the plea is sent, as the plea triggers the /sentiment call.
        server.putSentiment(0.9)
        plead(screen, "Please come back, I will feed you every day")

        assertTrue("the score is shown", waitOnMain(8000) { screen.findViewById<View>(R.id.tryAgainButton) != null })
        // 100 dust with 80 % spent leaves 20.
        assertTrue("revived", advanceUntil(60) { userDoc(uid).gameOverId == null && userDoc(uid).dust == 20 })
        val revived = userDoc(uid)
        assertEquals(0f, revived.character.happiness.value, 0f)
        assertEquals("true", LocalStorage[screen, "game_over_success"])
        // Exactly one /sentiment call, and its JSON body carries the plea text unchanged.
        assertEquals("Please come back, I will feed you every day", JSONObject(server.requests("/sentiment").single().body).getString("message"))
        assertNotNull("back to the main screen", started(MainActivity::class.java))
    }

    /** A plea under 20 characters is refused unsent; a score under the threshold keeps Moko gone and lets the user try again. */
    @Test
    fun aShortPleaIsRefusedAndALowScoreLetsTheUserTryAgain() {
        val screen = gameOverScreen({ User(it).copy(dust = 100) })
        val uid = FirebaseAuth.getInstance().uid!!
        screen.findViewById<View>(R.id.button2).performClick()
        assertTrue(waitOnMain { screen.findViewById<View>(R.id.messageField) != null })

        // Under 20 characters even counting the padding spaces, so it is refused.
        plead(screen, "   come back    ")
        assertEquals("I believe you can do better...", ShadowToast.getTextOfLatestToast())
        // Checked right after the toast: the refusal sends nothing.
        assertTrue(server.requests("/sentiment").isEmpty())

        // A negative score falls below the threshold, so Moko stays gone.
        server.putSentiment(-0.5)
        plead(screen, "Whatever, come back if you want to")
        assertTrue(waitOnMain(8000) { screen.findViewById<View>(R.id.tryAgainButton) != null })
        // The try-again button becomes visible only after app time passes, hence the looper
        // advance.
        assertTrue("try again offered", advanceUntil(30) { screen.findViewById<View>(R.id.tryAgainButton)?.visibility == View.VISIBLE })
        assertEquals("g1", userDoc(uid).gameOverId)
        // A failed plea spends nothing and keeps the game-over id.
        assertEquals(100, userDoc(uid).dust)

        screen.findViewById<View>(R.id.tryAgainButton).performClick()
        // Three attempts minus the one just used leaves "2 attempts left".
        assertTrue("one attempt used of three", waitOnMain { text(screen, R.id.saveButton) == "Save (2 attempts left)" })
    }

    /** With all revival attempts used, the front no longer offers a plea; it names the item the user captured most, even with no interests. */
    @Test
    fun noPleaOnceTheAttemptsAreUsed() {
        val screen = gameOverScreen({ uid ->
            FirebaseFirestore.getInstance().document("users/$uid/quest_completed/q1").set(ExpiringQuest(captures = listOf(QuestCapture(answer = "cat"))))
            User(uid).copy(interests = listOf())
        }, revivals = 3)
        // With revivals = 3, no attempts remain.
        assertTrue(waitOnMain { text(screen, R.id.button2) == "0 attempts left" })
        assertFalse(screen.findViewById<View>(R.id.button2).isEnabled)
        assertEquals("And will not come back.", text(screen, R.id.subtitle))
        assertTrue(waitOnMain { text(screen, R.id.favorite_item_field) == "cat" })
    }

    /** "forget" clears the wardrobe and the quest queue, starts the user over and returns to the main screen. */
    @Test
    fun forgettingMokoStartsOver() {
        // Values other than the defaults, so the reset to level 1, exp 5 and dust 1 is visible.
        val screen = gameOverScreen({ User(it).copy(level = 7, exp = 300, dust = 40) })
        val uid = FirebaseAuth.getInstance().uid!!
        val db = FirebaseFirestore.getInstance()
        // One document each in inventory and quest_queue, so "cleared" means the forget step
        // deleted something.
        db.document("users/$uid/inventory/hoodie").set(mapOf("type" to "Shirt"))
        db.document("users/$uid/quest_queue/q1").set(mapOf("type" to "PHOTO"))

        screen.findViewById<View>(R.id.button1).performClick()

        assertTrue("user started over", waitOnMain(8000) { userDoc(uid).let { it.gameOverId == null && it.level == 1 } })
        val fresh = userDoc(uid)
        assertEquals(1, fresh.dust)
        assertEquals(5, fresh.exp)
        for (path in listOf("inventory", "quest_queue")) {
            // Each collection is queried once and must come back empty.
            val left = db.collection("users/$uid/$path").get()
            waitOnMain { left.isComplete }
            assertTrue("$path cleared", left.result!!.isEmpty)
        }
        // The flow finishes by starting MainActivity again.
        assertNotNull("back to the main screen", started(MainActivity::class.java))
    }
}
