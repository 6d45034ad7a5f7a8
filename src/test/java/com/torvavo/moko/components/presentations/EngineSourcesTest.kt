package com.torvavo.moko.components.presentations

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.R
import com.torvavo.moko.ShadowFusedLocationProviderClient
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.intro.IntroInitializeFragment
import com.torvavo.moko.android.components.settings.AccountSettingsFragment
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.android.service.moko.overlay.OverlayController
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.LanguageChangedAction
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.MokoFirstAppear
import com.torvavo.moko.components.actions.NameUpdatedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.components.character.CharacterBio
import com.torvavo.moko.components.character.CharacterBioItem
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.components.presentations.closet.HairCutPresentable
import com.torvavo.moko.components.presentations.date.ChristmasPresentable
import com.torvavo.moko.components.presentations.date.HalloweenPresentable
import com.torvavo.moko.components.presentations.energy.EnergyPresentables
import com.torvavo.moko.components.presentations.greeting.MorningGreetingPresentable
import com.torvavo.moko.components.presentations.greeting.NightGreetingPresentables
import com.torvavo.moko.components.presentations.greeting.OnFirstEverAppearGreeting
import com.torvavo.moko.components.presentations.greeting.OnMokoAppearGreeting
import com.torvavo.moko.components.presentations.greeting.PhoneUnlockedPresentable
import com.torvavo.moko.components.presentations.misc.AccountNotYetLinkedToGoogle
import com.torvavo.moko.components.presentations.permissions.LocationPermissionPresentable
import com.torvavo.moko.components.presentations.reddit.ApexSubreddit
import com.torvavo.moko.components.presentations.reddit.AwwSubreddit
import com.torvavo.moko.components.presentations.weather.MorningWeatherNotice
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.TriggerCore
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.hostFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserPermissions
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.HairCutEvent
import com.torvavo.moko.user.events.UserEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import com.unity3d.player.UnityPlayer
import io.reactivex.observers.BaseTestConsumer
import io.reactivex.observers.TestObserver
import io.reactivex.subscribers.TestSubscriber
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import com.torvavo.moko.awaitSignedOutStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.TimeZone

/**
 * The intro screen's first appearance, the unlock broadcast through the
 * receiver BootService registers, the settings screen's language and name changes; then the rules the appearance
 * prompts, the unlock greetings, holidays, weather and Reddit lines rest on. The clock is fixed (UTC) per case, and
 * what the app keeps between tests (latches, scheduled lines, the action store, the user) is cleared afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class EngineSourcesTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val latching get() = context.getSharedPreferences("latching", Context.MODE_PRIVATE)
    private val server = StubServer()
    private val appClient = HttpExtensions.client
    private val zone = TimeZone.getDefault()
    private val store = ActionStore()
    private var engine: BootService? = null

    @Before
    fun setUp() {
        awaitSignedOutStart()
        BootService.actionsStore.clear() // shared by every test of the JVM
        HttpExtensions.client = server.client(appClient)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        at(6, 10, 14) // a Wednesday afternoon, no holiday
    }

    @After
    fun tearDown() {
        engine?.stop()
        resetAppState()
        BootService.actionsStore.clear()
        latching.edit().clear().commit()
        context.getSharedPreferences("storable", Context.MODE_PRIVATE).edit().clear().commit()
        DateTimeUtils.setCurrentMillisSystem()
        TimeZone.setDefault(zone)
        HttpExtensions.client = appClient
        server.close()
    }

    private fun at(month: Int, day: Int, hour: Int) =
        DateTimeUtils.setCurrentMillisFixed(DateTime(2026, month, day, hour, 0, DateTimeZone.UTC).millis)

    /** The engine as MainService starts it (receivers registered); returns what it presents. */
    private fun startEngine(): TestSubscriber<PresentableExpression> {
        val lines = BootService.presentationEmitter.test()
        engine = BootService(context).also { it.start() }
        return lines
    }

    private fun latched(name: String) = latching.getLong(name, 0L) > Clock.now().millis

    /** Whether [trigger] qualifies for [action] within [tries] draws of its chances. */
    private fun eligible(trigger: Triggerable, user: User, action: com.torvavo.moko.components.actions.Action = MokoAppearedAction, tries: Int = 100) =
        (1..tries).any { trigger.isEligible(action, store, CoreContext(context), user) }

    private fun present(trigger: Triggerable, user: User, action: com.torvavo.moko.components.actions.Action = MokoAppearedAction) =
        trigger.maybePresentation(CoreContext(context), action, store, user).blockingGet()

    private fun mutations(): TestObserver<UserEvent> = Command.userMutationQueue().test().also { Thread.sleep(300) }

    /** The intro screen brings Moko up for the first time, and the engine answers with the first-ever greeting. */
    @Test
    fun firstAppearanceOnTheIntroScreenGetsTheFirstEverGreeting() {
        signInWith { User(it, name = "Ann") }
        val lines = startEngine()
        // The screen starts and binds MainService; the bind is refused here, so the screen runs its script alone.
        shadowOf(context as Application).declareComponentUnbindable(ComponentName(context, MainService::class.java))
        hostFragment(IntroInitializeFragment())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        assertTrue(BootService.actionsStore.contains(MokoFirstAppear))
        assertTrue("greeted", waitOnMain(5000) { lines.values().any { it.say?.message?.startsWith("Haha wow, you look so HD!") == true } })
        assertTrue(latched("OnFirstEverAppearGreeting"))
    }

    /** Later appearances get the everyday greeting and the prompts the user's state calls for, with their buttons. */
    @Test
    fun laterAppearancesGreetAndPromptByTheUsersState() {
        signInWith { User(it, name = "Ann", level = 6, dust = 5) } // anonymous, through the Auth stand-in
        val user = Store.currentUser!!
        assertFalse(eligible(OnFirstEverAppearGreeting, user))
        assertTrue(eligible(OnMokoAppearGreeting, user))
        assertTrue(present(OnMokoAppearGreeting, user)!!.say!!.message.isNotEmpty())

        // Energy below 10: a prompt whose button opens the finances.
        assertTrue(eligible(EnergyPresentables, user))
        assertFalse(eligible(EnergyPresentables, user.copy(dust = 10)))
        assertEquals("INTENT_ACTION_OPEN_SUMMARY_FINANCES", present(EnergyPresentables, user)!!.say!!.action!!.intent!!.action)

        // An anonymous account above level 5: the sign-in prompt.
        assertTrue(eligible(AccountNotYetLinkedToGoogle, user))
        assertFalse(eligible(AccountNotYetLinkedToGoogle, user.copy(level = 5)))
        assertEquals("INTENT_ACTION_SIGN_IN_WITH_GOOGLE", present(AccountNotYetLinkedToGoogle, user)!!.say!!.action!!.intent!!.action)

        // Location: never asked once granted; the prompt's button opens the app's permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertFalse(eligible(LocationPermissionPresentable, user.copy(exp = 20)))
        present(LocationPermissionPresentable, user)!!.say!!.action!!.effect!!.invoke()
        assertEquals("INTENT_ACTION_REQUEST_LOCATION_SERVICES", shadowOf(context as Application).nextStartedActivity.action)

        // Hair grown for 60 days and energy to pay: the haircut prompt, whose button cuts and spends 10 energy.
        val shaggy = user.copy(dust = 20, last_haircut = Clock.now().minusDays(60).toDate())
        assertTrue(eligible(HairCutPresentable, shaggy))
        assertFalse(eligible(HairCutPresentable, shaggy.copy(last_haircut = Clock.now().minusDays(10).toDate())))
        assertFalse(eligible(HairCutPresentable, shaggy.copy(dust = 5)))
        val events = mutations()
        present(HairCutPresentable, shaggy)!!.say!!.action!!.effect!!.invoke()
        events.awaitCount(4, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000)
        assertTrue(events.values().contains(HairCutEvent))
        assertTrue(events.values().contains(EnergyMutationEvent(-10, ExperiencePointsMutationEvent.MutationSource.HAIRCUT)))
        events.dispose()
    }

    /** At start, for a user who allowed location, the engine reads the weather where the device is. */
    @Test
    @Config(shadows = [ShadowFusedLocationProviderClient::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun theEngineReadsTheWeatherWhereTheDeviceIs() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowFusedLocationProviderClient.at(52.52, 13.40)
        server.putWeather("Snow", -3.0)
        signInWith { User(it).copy(permissions = UserPermissions(locationServices = true)) }
        startEngine()
        assertTrue(waitOnMain { Environment.weather == Weather.WeatherReport(Weather.WeatherState.Snow, -3.0) })
        assertEquals("52.52", server.requests("/data/2.5/weather").single().queryParameter("lat"))
    }

    /** Holiday lines in their season; weather lines from the weather stand-in; Reddit lines from the Reddit stand-in, Apex memes for a fan. */
    @Test
    fun holidayWeatherAndRedditLines() {
        val user = User("sources-test", name = "Ann")
        at(10, 25, 14)
        assertTrue(eligible(HalloweenPresentable, user))
        assertFalse(eligible(ChristmasPresentable, user))
        at(12, 22, 14)
        assertTrue(eligible(ChristmasPresentable, user, PhoneUnlockedAction()))
        assertFalse(eligible(HalloweenPresentable, user))
        at(6, 10, 14)
        assertFalse(eligible(HalloweenPresentable, user) || eligible(ChristmasPresentable, user))
        at(2, 10, 14) // February has no 29th in 2026
        assertFalse(eligible(ChristmasPresentable, user, PhoneUnlockedAction()))

        server.putWeather("Rain", 12.0)
        val report = Weather.get(Location("test")).blockingGet()
        assertEquals(Weather.WeatherReport(Weather.WeatherState.Rain, 12.0), report)
        at(6, 10, 8)
        assertTrue(MorningWeatherNotice.messages(user, report).first().startsWith("It is rainy today!"))
        assertFalse("no weather without location", eligible(MorningWeatherNotice, user))
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(eligible(MorningWeatherNotice, user))
        at(6, 10, 14)
        assertFalse("the morning notice waits for the morning", eligible(MorningWeatherNotice, user))

        server.putRedditPosts("aww", StubServer.RedditPost("Kitten", "https://i.example/kitten.jpg?w=640&s=abc"))
        val post = present(AwwSubreddit, user)!!.say!!.action!!
        assertEquals("OPEN IMAGE", post.title)
        assertEquals("https://i.example/kitten.jpg?w=640&s=abc", post.intent!!.dataString)
        latching.edit().clear().commit()
        assertNull("no line when Reddit has nothing", present(AwwSubreddit, user))
        assertTrue("and it waits out its cooldown", latched("AwwSubreddit"))
        latching.edit().clear().commit()
        server.put("/r/aww/top.json", "<html>Too Many Requests</html>", 429)
        assertNull("no line from an error page", present(AwwSubreddit, user))
        val fan = user.copy(character = Character(bio = CharacterBio(opinions = mutableListOf(CharacterBioItem(Bio.favoriteMedia, "apex legends", 0.9)))))
        assertTrue("a tap may bring an Apex fan Apex memes", (1..300).any { TriggerCore.select(OnMokoTapAction(), store, CoreContext(context), fan).blockingGet() === ApexSubreddit })
    }

    /** At night the unlock broadcast, through the receiver BootService registers, is answered with a night greeting. */
    @Test
    fun unlockAtNightIsAnsweredWithANightGreeting() {
        at(6, 10, 3)
        signInWith { User(it, name = "Ann") }
        val lines = startEngine()
        // An unlock may pass no greeting's chance; each winner is latched, so unlocks go on until the night greeting played.
        val played = (1..100).any {
            context.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
            waitOnMain(300) { latched("NightGreetingPresentables") }
        }
        assertTrue("night greeting played", played)
        assertTrue(BootService.actionsStore.all { it is PhoneUnlockedAction })
        assertTrue(waitOnMain { lines.valueCount() > 0 })
    }

    /** The unlock greeting follows the time of day; a greeting's line gives its energy when Moko says it. */
    @Test
    fun unlockGreetingFollowsTheTimeOfDayAndItsLineTakesEffect() {
        signInWith { User(it, name = "Ann") } // Moko's chat popup reads the signed-in user
        val user = Store.currentUser!!
        val core = CoreContext(context)
        fun picks() = (1..300).mapNotNull { TriggerCore.select(PhoneUnlockedAction(), store, core, user).blockingGet() }.toSet()
        at(6, 10, 8)
        val morning = picks()
        assertTrue(MorningGreetingPresentable in morning && NightGreetingPresentables !in morning)
        at(6, 10, 3)
        val night = picks()
        assertTrue(NightGreetingPresentables in night && MorningGreetingPresentable !in night)
        at(6, 10, 14)
        val day = picks()
        assertTrue(PhoneUnlockedPresentable in day && MorningGreetingPresentable !in day && NightGreetingPresentables !in day)

        val energyLine = (1..500).asSequence().map { present(PhoneUnlockedPresentable, user, PhoneUnlockedAction())!! }
            .first { it.say!!.message.contains("1 energy under a rock") }
        val player = UnityPlayer(context)
        val overlay = OverlayController(context, player)
        player.visibility = View.VISIBLE // Moko is on screen
        val events = mutations()
        energyLine.runOn(MokoController(context, player, overlay))
        events.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000)
        assertEquals(listOf(EnergyMutationEvent(1)), events.values().filterIsInstance<EnergyMutationEvent>())
        events.dispose()
        overlay.onDestroy()
    }

    /** The account settings screen's language and name changes reach the engine, which answers each. */
    @Test
    fun settingsLanguageAndNameChangesAreAnswered() {
        signInWith { User(it, name = "Ann") }
        val lines = startEngine()
        val view = hostFragment(AccountSettingsFragment()).requireView()
        val languages = view.findViewById<Spinner>(R.id.language_value)
        val spanish = (0 until languages.adapter.count).first { languages.adapter.getItem(it) == "Spanish" }
        languages.onItemSelectedListener!!.onItemSelected(languages, null, spanish, 0L)
        assertTrue(BootService.actionsStore.contains(LanguageChangedAction(Language.Spanish)))
        assertTrue("the language line stays", waitOnMain { lines.values().any { it.say?.sticky == true } })

        server.putSentiment(0.4)
        val before = lines.valueCount()
        view.findViewById<EditText>(R.id.name_value).setText("Mira")
        view.findViewById<View>(R.id.name_save).performClick()
        assertTrue(waitOnMain { latched("NameUpdatedPresentable") && lines.valueCount() > before })
        assertTrue(BootService.actionsStore.any { it is NameUpdatedAction && it.newName == "Mira" })
    }
}
