/*
 * Robolectric tests that call TriggerCore.select and maybePresentation directly on a private
 * ActionStore, not BootService's. The drawer test selects once and expects one fixed winner, while
 * the unlock test repeats select 300 times and checks only which presentables can win. The dialog
 * test draws buttons from IntervalBioPresentable and taps one through SayController.runAction. It
 * then watches Command's user mutation queue and BootService.presentationEmitter for what the tap
 * emits. Only the "latching" preferences are wiped after each test, the file the drawer test
 * writes its latch to.
 */
package com.torvavo.moko.components.trigger

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.android.components.say.SayController
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.DrawerOpened
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.presentations.bio.IntervalBioPresentable
import com.torvavo.moko.components.presentations.date.ChristmasPresentable
import com.torvavo.moko.components.presentations.date.HalloweenPresentable
import com.torvavo.moko.components.presentations.greeting.DevelopmentTaskBoardVisiblePresentable
import com.torvavo.moko.components.presentations.greeting.MorningGreetingPresentable
import com.torvavo.moko.components.presentations.greeting.NightGreetingPresentables
import com.torvavo.moko.components.presentations.greeting.OnMokoAppearGreeting
import com.torvavo.moko.components.presentations.greeting.PhoneUnlockedPresentable
import com.torvavo.moko.components.presentations.reddit.AnimeMemesSubreddit
import com.torvavo.moko.components.presentations.weather.GenericWeatherNotice
import com.torvavo.moko.components.presentations.weather.MorningWeatherNotice
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.BioAnswerEvent
import io.reactivex.observers.BaseTestConsumer
import com.torvavo.moko.awaitSignedOutStart
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The reaction engine: an action goes through TriggerCore.select (latch, eligibility, weighted pick)
 * and the winner's maybePresentation; a dialog line's answer button applies its effect when tapped.
 */
@RunWith(RobolectricTestRunner::class)
class EngineTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val user = User("engine-test", name = "Ann")
    /**
     * A separate store from BootService.actionsStore, new with each test instance.
     */
    private val store = ActionStore(2000)

    @Before
    fun setUp() = awaitSignedOutStart()

    @After
    fun tearDown() {
        // commit writes the wipe synchronously; without it the task-board latch set by the drawer
        // test would stay in this file.
        context.getSharedPreferences("latching", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /** Opening the drawer picks the task-board presentable, whose line latches it for its cooldown. */
    @Test
    fun drawerOpenedPicksTaskBoardLineAndLatchesIt() {
        val core = CoreContext(context)
        // One select, no retries: the drawer action must be won by the task-board presentable on
        // the first call.
        val picked = TriggerCore.select(DrawerOpened, store, core, user).blockingGet()
        assertSame(DevelopmentTaskBoardVisiblePresentable, picked)

        // Presenting comes before the latch check below, which reads what this call left in the
        // preferences.
        val expression = picked!!.maybePresentation(core, DrawerOpened, store, user).blockingGet()
        assertNotNull(expression?.say?.message)
        // Read under the presentable's simple class name as epoch millis; an absent key reads as 0
        // and fails the check.
        val latch = context.getSharedPreferences("latching", Context.MODE_PRIVATE)
            .getLong("DevelopmentTaskBoardVisiblePresentable", 0L)
        // The latch must lie past now plus four days: a latch five days ahead clears that bound by
        // a day, while one only three days ahead would fail.
        assertTrue("latched about five days ahead", latch > Clock.now().plusDays(4).millis)

        // Inside the cooldown nothing else reacts to the drawer.
        assertNull(TriggerCore.select(DrawerOpened, store, core, user).blockingGet())
    }

    /** An unlock is answered only by the unlock group (greetings, weather, holidays, memes), after its chances. */
    @Test
    fun phoneUnlockIsAnsweredByAnUnlockPresentable() {
        val core = CoreContext(context)
        val unlockGroup = setOf<Triggerable>(
            PhoneUnlockedPresentable, MorningGreetingPresentable, NightGreetingPresentables, OnMokoAppearGreeting,
            MorningWeatherNotice, GenericWeatherNotice, HalloweenPresentable, ChristmasPresentable, AnimeMemesSubreddit
        )
        // 300 fresh unlock actions; calls that return no winner are dropped, so picks holds only
        // actual winners.
        val picks = (1..300).mapNotNull { TriggerCore.select(PhoneUnlockedAction(), store, core, user).blockingGet() }
        assertTrue("some unlock passes the chances", picks.isNotEmpty())
        // Every winner must belong to the unlock group; a single outside winner fails the test.
        picks.forEach { assertTrue("${it::class.java.simpleName} reacts to unlocks", it in unlockGroup) }

        // Called directly, without select, so this line does not hang on a chance.
        val line = PhoneUnlockedPresentable.maybePresentation(core, PhoneUnlockedAction(), store, user).blockingGet()
        assertNotNull(line?.say?.message)
    }

    /** An Opinion button of a bio dialog records the answer on the user mutation bus and presents its reply. */
    @Test
    fun dialogButtonTapRecordsAnswerAndPresentsReply() {
        val core = CoreContext(context)
        // Lazy: presentations are drawn until one carries a button with both an effect and an
        // answer, at most 60 times. first throws if none turns up, and say!! throws if a
        // presentation comes without a say.
        val button = (1..60).asSequence()
            .mapNotNull { IntervalBioPresentable.maybePresentation(core, PeriodicWakeup, store, user).blockingGet() }
            .flatMap { it.say!!.actions.asSequence() }
            .first { it.effect != null && it.answer != null }

        // Subscribed before the tap, so the event the tap emits is not missed.
        val events = Command.userMutationQueue().test()
        // Subscribed before the tap for the same reason, here for the reply it presents.
        val replies = BootService.presentationEmitter.test()
        Thread.sleep(300) // the bus subscribes on its own thread

        SayController.runAction(context, button)

        // Polls every 10 ms for up to 5000 ms until one event has arrived; awaitCount does not
        // fail on timeout, so a missing event surfaces at single below.
        events.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 5000)
        // Other event types on the queue are ignored, but exactly one BioAnswerEvent must be among
        // them.
        val answer = events.values().filterIsInstance<BioAnswerEvent>().single()
        assertTrue("the bio item carries a key", answer.item.key.isNotEmpty())
        // Exactly one emission, equal to the button's own answer expression.
        replies.assertValue(button.answer!!)
        assertTrue("the reply goes past the Gatekeeper", button.answer!!.forceThrough)
        // Disposing ends both subscriptions, so neither keeps receiving after the test.
        events.dispose()
        replies.dispose()
    }
}
