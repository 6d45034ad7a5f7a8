package com.torvavo.moko.android

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.allQuests
import com.torvavo.moko.android.components.authentication.AuthenticationActivity
import com.torvavo.moko.android.components.intro.IntroActivity
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.defaultConfig
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.userQuestsUpdates
import com.torvavo.moko.userUpdates
import com.torvavo.moko.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The app process boots, keeps the signed-in user's data live, and signs in from AuthenticationActivity. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @After
    fun tearDown() = resetAppState()

    /** Every activity started so far (each read once), by class name. */
    private fun started(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className ?: "" }.toList()

    /** App.onCreate sets the channels and the Remote Config defaults, restores the cached user and arms the auth listener. */
    @Test
    fun bootSetsUpChannelsAndDefaultsRestoresTheCachedUserAndArmsTheAuthListener() {
        val channels = app.getSystemService(NotificationManager::class.java)
        assertTrue(waitOnMain { channels.notificationChannels.size == 6 })
        defaultConfig.forEach { (key, value) -> assertEquals(key, value.toString(), FirebaseRemoteConfig.getInstance().getString(key)) }
        assertTrue("signed out at boot: the sign-in screen", waitOnMain { started().contains(AuthenticationActivity::class.java.name) })

        // The next process start finds the user cached in the `user` preferences.
        User("cached-1").copy(name = "Kept").commitToLocalStorage(app)
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("currentUserId", "cached-1").commit()
        app.onCreate()
        val end = System.currentTimeMillis() + 5000
        while (Store.currentUser == null && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals("Kept", Store.currentUser?.name)

        // The listener it armed finds nobody signed in: local state is dropped and the sign-in screen opens.
        assertTrue(waitOnMain { Store.currentUser == null && started().contains(AuthenticationActivity::class.java.name) })
        FirebaseAuth.getInstance().removeAuthStateListener(app) // the second onCreate's registration
    }

    /** Once signed in, users/{uid}, the quest catalogue and the quest queue reach Store and the app's streams. */
    @Test
    fun theSignedInUsersDocumentQuestsAndQueueReachTheApp() {
        val db = FirebaseFirestore.getInstance()
        val tomorrow = Date(System.currentTimeMillis() + 86_400_000L)
        db.collection("en_quests").document("q1").set(Quest(id = "q1", title = "Find a cat", expiration = tomorrow, answers = listOf("cat")))
        val uid = signInWith { User(it).copy(name = "Ann") }
        val users = userUpdates().test()

        db.collection("users").document(uid).set(Store.currentUser!!.copy(name = "Bea"))
        assertTrue(waitOnMain { Store.currentUser?.name == "Bea" && users.values().any { it.name == "Bea" } })
        val catalogue = allQuests().test()
        assertTrue(waitOnMain { catalogue.values().lastOrNull()?.get("q1")?.title == "Find a cat" })

        val queue = db.collection("users/$uid/quest_queue")
        // One batch, so one answer: the listener's answers run on the executor's pool and a quick second could land first.
        db.runBatch { batch ->
            batch.set(queue.document("geo"), GeoQuest(objectId = "geo", expiration = tomorrow))
            batch.set(queue.document("photo"), ExpiringQuest(questId = "q1", objectId = "photo"))
            batch.set(queue.document("old"), ExpiringQuest(questId = "q1", objectId = "old", expiration = Date(System.currentTimeMillis() - 1000)))
        }
        val quests = userQuestsUpdates().test()
        assertTrue("typed by type, the expired one dropped", waitOnMain {
            quests.values().lastOrNull()?.map { it.javaClass to it.objectId }?.toSet() ==
                setOf(GeoQuest::class.java to "geo", ExpiringQuest::class.java to "photo")
        })
    }

    /** A cancelled Google sign-in stays on the screen; anonymous sign-in opens the intro, then the main screen once it is done. */
    @Test
    fun aCancelledGoogleSignInStaysAndAnAnonymousOneOpensTheIntroOrTheMainScreen() {
        val screen = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        screen.findViewById<android.view.ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        val google = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(google.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        waitOnMain(500) { false }
        assertFalse(screen.isFinishing)
        assertNull(FirebaseAuth.getInstance().currentUser)

        started()
        screen.findViewById<View>(R.id.anonSignin).performClick()
        assertTrue(waitOnMain { screen.isFinishing })
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertTrue("first run: the intro", started().contains(IntroActivity::class.java.name))

        val uid = FirebaseAuth.getInstance().uid!!
        FirebaseFirestore.getInstance().collection("users").document(uid).set(User(uid).copy(finishedIntro = true))
        assertTrue(waitOnMain { Store.currentUser?.finishedIntro == true })
        val again = Robolectric.buildActivity(AuthenticationActivity::class.java).setup().get()
        again.findViewById<View>(R.id.anonSignin).performClick()
        assertTrue(waitOnMain { again.isFinishing })
        assertTrue("intro done: the main screen", started().contains(MainActivity::class.java.name))
    }
}
