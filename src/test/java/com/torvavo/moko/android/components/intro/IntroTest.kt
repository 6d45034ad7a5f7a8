/*
 * Drives the first-run intro from start to finish under Robolectric. A real MainService is created
 * and its binder is registered for bindService, then IntroActivity is moved from fragment to
 * fragment by clicking buttons and advancing the main looper's clock. Each step is checked through
 * the fragment held in intro_root. The run ends by reading the user document back from Firestore.
 * The test changes shared state (overlay permission, BootService's actions store, the created
 * service), which tearDown undoes.
 */
package com.torvavo.moko.android.components.intro

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.BootService
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.User
import com.torvavo.moko.waitOnMain
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The first-run intro, from IntroActivity to the main screen, with MainService bound as the intro binds it. */
@RunWith(RobolectricTestRunner::class)
class IntroTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stub server is the one the test scripts through putSentiment before the accepted name is
     * saved.
     */
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server
    /**
     * Kept so tearDown can destroy the service; it stays null if the test fails before creating
     * it.
     */
    private var service: ServiceController<MainService>? = null

    @After
    fun tearDown() {
        // Runs before the app state is reset, and MokoAppearedAction is cleared from the actions
        // store so the next test waits for a fresh entrance. Overlay permission goes back to false
        // because this test grants it.
        service?.destroy()
        resetAppState()
        BootService.actionsStore.clear()
        ShadowSettings.setCanDrawOverlays(false)
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due, so delayed
     * intro steps happen without real waiting.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun theIntroWalksFromHelloToTheMainScreenAndARefusedNameShowsItsMessage() {
        val uid = signInWith()
        service = Robolectric.buildService(MainService::class.java).create()
        // Must happen before the activity is set up, so that IntroActivity's bindService call gets
        // this service's binder and talks to the real instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java),
            service!!.get().onBind(Intent(app, MainService::class.java)))
        val controller = Robolectric.buildActivity(IntroActivity::class.java).setup()
        val intro = controller.get()
        // Re-read on every call, because each intro step replaces the fragment in the container.
        fun step() = intro.supportFragmentManager.findFragmentById(R.id.intro_root)

        assertTrue(step() is IntroHelloFragment)
        step()!!.requireView().findViewById<View>(R.id.button2).performClick()
        idleFor(1)
        assertTrue(step() is ShowOverlayIntroFragment)
        step()!!.requireView().findViewById<View>(R.id.button2).performClick()
        // The second button opens the system overlay-permission screen, started for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(intro).nextStartedActivityForResult.intent.action)

        // Back from the settings screen with the permission: Moko wakes up through the scripted lines.
        ShadowSettings.setCanDrawOverlays(true)
        // A pause then a resume stands in for coming back from the settings screen, so the intro
        // checks the permission again.
        controller.pause().resume()
        idleFor(1)
        assertTrue(step() is IntroInitializeFragment)
        // Seventeen seconds of looper time let the scripted lines play out. waitOnMain then covers
        // any work that is still pending.
        idleFor(17)
        assertTrue(waitOnMain { step() is IntroNotificationFragment })
        // Moko comes in a moment after the service shows her (Unity's startup, then 2 s): wait for it here, as a
        // person would, or the shake step would take her entrance for her first visibility change.
        assertTrue("Moko came in", waitOnMain(15000) { MokoAppearedAction in BootService.actionsStore })

        // The same fragment instance is used until the shake step, since a refused name leaves it
        // in place.
        val choice = step() as IntroNotificationFragment
        choice.firstCard.performClick()
        idleFor(1)
        assertTrue(waitOnMain { choice.nameContainerView.visibility == View.VISIBLE })
        choice.nameField.setText("A")
        choice.saveButton.performClick()
        // A one-letter name is refused: the toast appears and the step does not change.
        assertTrue("a refused name shows its message", waitOnMain { ShadowToast.getTextOfLatestToast() == "Hm, that's too short name..." })
        assertTrue(step() is IntroNotificationFragment)
        server.putSentiment(0.3)
        choice.nameField.setText("Alice")
        choice.saveButton.performClick()
        assertTrue(waitOnMain { step() is IntroShakeFragment })

        // No shake within a minute: the intro finishes, finishedIntro is stored and the main screen opens.
        idleFor(61)
        // The result is ignored on purpose; the assertion after it reports the stored
        // finishedIntro value if the intro never finishes.
        waitOnMain(10000) { intro.isFinishing }
        assertTrue("the intro finishes (the app holds finishedIntro = ${Store.currentUser?.finishedIntro})", intro.isFinishing)
        // generateSequence pulls started intents until the queue returns null, and any stops at
        // the first MainActivity intent.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name })
        val stored = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { stored.isComplete }
        val user = stored.result!!.toObject(User::class.java)!!
        assertTrue(user.finishedIntro)
        assertEquals("Alice", user.name)
        // Choosing the first card maps to NO_NOTIFICATIONS.
        assertEquals(NotificationsFrequency.NO_NOTIFICATIONS, user.preferences.notificationsFrequency)
    }
}
