package com.torvavo.moko.android.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.App
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.MokoLanded
import com.torvavo.moko.components.actions.MokoLeavesScreenAfterTimeout
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserPreferences
import com.torvavo.moko.user.Subscription
import com.torvavo.moko.user.VoiceAbility
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.Date

/**
 * Moko on screen through MainService, started and bound as MainActivity does.
 * Unity's first-time setup (hair, saved size) runs once per process (MokoUnityHandler), so the entrance test runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MainServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server
    private var controller: ServiceController<MainService>? = null

    @Before
    fun setUp() {
        // A shake needs an accelerometer for the service to listen to.
        shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    }

    @After
    fun tearDown() {
        controller?.destroy()
        resetAppState()
        BootService.actionsStore.clear()
    }

    /** Signs in, stores the user, then starts and binds the service as MainActivity.startMokoService does. */
    private fun boundService(user: (String) -> User = { User(it) }): MainService {
        signInWith(user = user)
        controller = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        val binder = controller!!.get().onBind(Intent(context, MainService::class.java)) as MainService.LocalBinder
        return binder.service
    }

    /** Shows Moko for [user], waits for her entrance and lets the lines it brings have their turn. */
    private fun shownMoko(user: (String) -> User = { User(it) }): MokoController {
        val moko = boundService(user).moko
        moko.show()
        assertTrue("entrance sent", waitOnMain(12000) { moko.isVisible() && sent("Main Camera", "Animate", "AppearFromRight") })
        letEntranceLinesLand()
        return moko
    }

    /**
     * An entrance offers MokoAppearedAction; a line the engine answers with (within Triggerable.timed's 6 s) shows a
     * hidden Moko again, so a step that hides her waits for it first.
     */
    private fun letEntranceLinesLand() = waitOnMain(7000) { false }

    /** Puts a line on presentationEmitter (forceThrough passes the Gatekeeper's spacing sooner). */
    private fun presentLine(say: Say) = BootService.presentationEmitter.onNext(PresentableExpression(say, forceThrough = true))

    private fun overlayViews(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    private fun popupText(): String? = overlayViews().mapNotNull { it.findViewById<TextView>(R.id.messageTextView) }
        .firstOrNull { (it.parent as View).visibility == View.VISIBLE }?.text?.toString()

    private fun player(): UnityPlayer = (context as App).unityPlayer!!

    private fun sent(gameObject: String, method: String, argument: String? = null) = UnityPlayer.messages()
        .any { it.gameObject == gameObject && it.method == method && (argument == null || it.argument == argument) }

    /** Lets the hide animation (1.5 s + 0.5 s) run out. */
    private fun afterHide() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun touch(action: Int, x: Float, y: Float, down: Long, at: Long) {
        player().dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0))
    }

    /**
     * show() sends the entrance (with the saved size and the hunger's face weight) to Unity and offers MokoAppearedAction;
     * the "missed you" line after a won game over is said in the chat popup; a phone unlock is offered to the engine.
     */
    @Test
    fun enteringMokoSaysLinesAndReactsToAnUnlock() {
        val hungry = Character(hungriness = CharacterAttribute(CharacterType.FOOD, 0.75f))
        val moko = boundService { User(it, character = hungry) }.moko // after sign-in: the signed-out start clears the "storable" preferences
        LocalStorage.store(context, "mokoSize", "0.8")
        LocalStorage.store(context, "game_over_success", "true")
        assertFalse(moko.isVisible())

        moko.show()
        assertTrue("entrance sent", waitOnMain(12000) { sent("Main Camera", "Animate", "AppearFromRight") })
        assertTrue(moko.isVisible())
        assertTrue("saved size applied", sent("Girl", "Transform", "{ \"scale\": 0.8 }"))
        assertTrue("hunger 0.75 weighs 0.5", waitOnMain { sent("Face", "AddBlendTask", "{\"name\":\"Weight\",\"value\":0.5,\"duration\":10}") })
        assertTrue(BootService.actionsStore.any { it === MokoAppearedAction })
        assertTrue("missed-you line shown", waitOnMain(8000) { popupText()?.startsWith("I missed you") == true })
        assertEquals(null, LocalStorage[context, "game_over_success"])

        // A phone unlock reaches the engine as its action.
        waitOnMain(6000) { false }
        UnityPlayer.clearMessages()
        context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        assertTrue(waitOnMain { BootService.actionsStore.lastOrNull() is PhoneUnlockedAction })
    }

    /** The notification's Show/Hide, "Hide for 1h" and Exit, a shake with summon by shake on, and HideMoko. */
    @Test
    fun notificationActionsShakeAndHideCommandShowAndHideMoko() {
        val moko = shownMoko { User(it, preferences = UserPreferences(summonByShake = true)) }
        val service = controller!!.get()
        assertTrue("foreground notification posted", waitOnMain { shadowOf(service).lastForegroundNotification != null })

        context.sendBroadcast(Intent("ACTION_TOGGLE_VISIBILITY"))
        afterHide()
        assertFalse("Hide hides", moko.isVisible())
        context.sendBroadcast(Intent("ACTION_TOGGLE_VISIBILITY"))
        assertTrue("Show shows", waitOnMain { moko.isVisible() })
        letEntranceLinesLand()

        context.sendBroadcast(Intent("ACTION_PAUSE_HOUR"))
        afterHide()
        assertTrue("Hide for 1h hides", waitOnMain { !moko.isVisible() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        assertTrue("back after the hour", waitOnMain { moko.isVisible() })
        letEntranceLinesLand()

        // Two strong jolts, 0.3 s or more apart, are a shake.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        repeat(2) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                    .setValues(floatArrayOf(30f, 0f, 0f)).build())
            Thread.sleep(350)
        }
        afterHide()
        assertTrue("a shake hides", waitOnMain { !moko.isVisible() })

        moko.show()
        assertTrue(waitOnMain { moko.isVisible() })
        letEntranceLinesLand()
        MokoCommands.emit(HideMoko())
        waitOnMain(500) { false }
        afterHide()
        assertTrue("HideMoko hides", waitOnMain { !moko.isVisible() })

        moko.show()
        assertTrue(waitOnMain { moko.isVisible() })
        letEntranceLinesLand()
        context.sendBroadcast(Intent("ACTION_STOP_SERVICE"))
        afterHide()
        assertFalse("Exit hides", moko.isVisible())
        assertTrue("Exit stops the service", shadowOf(service).isStoppedBySelf)
    }

    /** A tap and a drag are offered; a long press records and the release sends it, the answer is said. */
    @Test
    fun tapDragAndLongPressToTalk() {
        server.putVoiceReply("I heard you!", byteArrayOf(1, 2, 3))
        var players = 0
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        ShadowMediaPlayer.setCreateListener { _, _ -> players++ }
        val moko = shownMoko()
        shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)

        var t = android.os.SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 50f, 50f, t, t)
        touch(MotionEvent.ACTION_UP, 50f, 50f, t, t + 50)
        assertTrue("tap offered", BootService.actionsStore.lastOrNull() is OnMokoTapAction)

        t = android.os.SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 50f, 50f, t, t)
        touch(MotionEvent.ACTION_MOVE, 150f, 250f, t, t + 50)
        touch(MotionEvent.ACTION_UP, 150f, 250f, t, t + 100)
        assertTrue("landing offered", BootService.actionsStore.lastOrNull() is MokoLanded)

        waitOnMain(6000) { false }
        t = android.os.SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 50f, 50f, t, t)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The recorder under Robolectric writes nothing: the recording is put where it records to.
        File(context.cacheDir, "moko_ai_to_decode.amr").writeBytes(byteArrayOf(7, 7, 7))
        Thread.sleep(600)
        touch(MotionEvent.ACTION_UP, 50f, 50f, t, android.os.SystemClock.uptimeMillis())
        assertTrue("recording sent", waitOnMain(8000) { server.requests("/voiceMessageTest2").isNotEmpty() })
        val sentVoice = server.requests("/voiceMessageTest2")
        assertTrue("recording sent", sentVoice[0].body.contains("BwcH"))
        assertTrue("answer said", waitOnMain(10000) { popupText() == "I heard you!" })
        assertTrue("answer's audio played", players > 0)
    }

    /**
     * A line put on presentationEmitter passes BootService.observe() and MainService has it said in the chat
     * popup; its button runs its effect on tap, a dialog answer leads to its reply. An English user's line is shown as
     * it is: no translation is asked.
     */
    @Test
    fun lineFromThePresentationEmitterShowsWithItsButton() {
        shownMoko()
        var tapped = false
        presentLine(Say(text = "Shall we play?", action = SayAction(title = "YES", effect = { tapped = true })))
        assertTrue("line shown", waitOnMain(8000) { popupText() == "Shall we play?" })
        val actionHolder = overlayViews().mapNotNull { it.findViewById<ViewGroup>(R.id.actionHolder) }.first()
        actionHolder.performClick()
        assertTrue("button effect ran", tapped)
        assertTrue("no translation asked", server.requests("/translate").isEmpty())

        // A dialog line: the answer tapped leads to its reply.
        presentLine(Say(message = "Tea or coffee?", actions = listOf(
            SayAction(title = "TEA", answer = PresentableExpression(Say(text = "Tea it is!"), forceThrough = true)), SayAction(title = "COFFEE"))))
        assertTrue("dialog shown", waitOnMain(8000) { popupText() == "Tea or coffee?" })
        (0 until actionHolder.childCount).map { actionHolder.getChildAt(it) }.first { (it as? TextView)?.text == "TEA" }.performClick()
        assertTrue("reply shown", waitOnMain(8000) { popupText() == "Tea it is!" })
    }

    /**
     * Branches: a Spanish user's line goes through the translate endpoint and shows as it comes back (as it was when
     * the endpoint fails); it is requested from the speech endpoint while the voice ability is available and on, and not
     * once it is off or unpaid.
     */
    @Test
    fun lineIsTranslatedAndSpokenOnlyWithTheVoiceAbilityOn() {
        val spoken = mutableListOf<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { spoken.add(it); ShadowMediaPlayer.MediaInfo() }
        fun speech(message: String) = DataSource.toDataSource("https://speech-service.example/speak?speed=1.17&pitch=3.7&lang=es&message=$message")
        val paid = Subscription(active = true, until = Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000))
        shownMoko { User(it, preferences = UserPreferences(language = "es", voiceAbility = VoiceAbility(enabled = true, subscription = paid))) }

        server.put("/translate", "¿Jugamos?")
        presentLine(Say(text = "Shall we play?"))
        assertTrue("translated line shown", waitOnMain(8000) { popupText() == "¿Jugamos?" })
        assertTrue("English text sent to translate", server.requests("/translate").any { it.body.contains("Shall we play?") })
        assertTrue("translated line spoken", spoken.contains(speech("Jugamos?")))
        server.put("/translate", "{\"error\": \"quota exceeded\"}", 500)
        presentLine(Say(text = "Shall we dance?"))
        assertTrue("a failed translation shows the line as it was", waitOnMain(8000) { popupText() == "Shall we dance?" })

        // Voice turned off, then on again but no longer paid for: the line is shown, not spoken.
        for ((voice, line) in listOf(VoiceAbility(enabled = false, subscription = paid) to "Snack time", VoiceAbility(enabled = true) to "Nap time")) {
            Command.userMutationQueue.emit(UpdateUserPreferences(Store.currentUser!!.preferences.copy(voiceAbility = voice)))
            assertTrue(waitOnMain(8000) { Store.currentUser?.preferences?.voiceAbility == voice })
            presentLine(Say(text = line))
            assertTrue("line shown", waitOnMain(8000) { popupText() == line })
            assertFalse("not spoken", spoken.contains(speech(line)))
        }
    }

    /** The #hashtag branch: the tag is searched through the Giphy route, the GIF found is loaded into the popup, and the tag is not shown. */
    @Test
    fun lineWithAHashtagShowsAGif() {
        shownMoko()
        val gif = server.baseUrl.resolve("/media/cat.gif").toString()
        server.putGif(gif)
        server.putBytes("/media/cat.gif", GIF, "image/gif")
        presentLine(Say(text = "Look at this! #funny_cat"))
        assertTrue("line shown without its tag", waitOnMain(8000) { popupText()?.trim() == "Look at this!" })
        assertTrue("tag searched", waitOnMain(5000) { server.requests("/v1/gifs/search").any { it.queryParameter("q") == "funny cat" } })
        assertTrue("GIF shown", overlayViews().mapNotNull { it.findViewById<View>(R.id.imageHolder) }.first().visibility == View.VISIBLE)
        assertTrue("GIF loaded", waitOnMain(8000) { server.requests("/media/cat.gif").isNotEmpty() })
    }

    /** While Moko is on screen the idle timers talk to Unity; after 30 minutes she says goodbye and leaves. */
    @Test
    fun idleMokoLeavesAfterHalfAnHour() {
        val moko = shownMoko()
        UnityPlayer.clearMessages()
        repeat(31) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) }
        assertTrue("idle expressions sent", sent("Main Camera", "RequestCurrentLocation"))
        assertTrue("leaving offered", waitOnMain { BootService.actionsStore.any { it is MokoLeavesScreenAfterTimeout } })
        assertTrue("goodbye said and Moko gone", waitOnMain(10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); !moko.isVisible() })
    }

    /**
     * With MainActivity shown (bound to the service) and Moko on screen, Home stops MainActivity and the app goes
     * to the background; coming back brings it to the foreground. OnAppMinimizedSitDown sits her down 7 times in 10 and
     * OnAppMaximized stands her up, each when it wins TriggerCore's lottery (ScheduledPresentable, also eligible, wins
     * at most once an hour): Home and back are repeated until both are seen.
     */
    @Test
    fun mokoSitsDownWhileTheAppIsInTheBackground() {
        ShadowSettings.setCanDrawOverlays(true)
        shownMoko { User(it).copy(finishedIntro = true) }
        shadowOf(context as android.app.Application).setComponentNameAndServiceForBindService(
            ComponentName(context, MainService::class.java), controller!!.get().onBind(null))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        letEntranceLinesLand()

        assertTrue("sat down in the background, stood up back", (1..12).any {
            UnityPlayer.clearMessages()
            main.pause().stop()
            // ProcessLifecycleOwner tells of the stop 700 ms after the last activity stops; the Gatekeeper lets the
            // next expression through 5 s after the one that answers it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
            waitOnMain(6000) { false }
            val sat = sent("GirlObj", "SetSitting", "true")
            main.restart().resume()
            sat && waitOnMain(8000) { sent("GirlObj", "SetSitting", "false") }
        })
    }

    companion object {
        /** A 1x1 GIF. */
        private val GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7")
    }
}
