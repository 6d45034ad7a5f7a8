/*
 * Robolectric tests that fire the app's own entry points and then check which Triggerable
 * TriggerCore.select returns for the newest action in BootService.actionsStore. Those entry points
 * are Unity's tap and landing callbacks, the broadcast receivers' onReceive, App's background and
 * foreground calls, LocalWorker's createWork and the AppUsageManager poll. Both helpers read that
 * shared store, so each event source must have put its action last before pick or present runs.
 * pick retries select because a single call may return no winner, while present asks a chosen
 * Triggerable for its PresentableExpression. The store and the "latching" and "storable"
 * preference files are wiped before and after each test, so a latch set while one test presents a
 * line cannot silence the same presentable in the next.
 */
package com.torvavo.moko.components.presentations

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.os.Looper
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.torvavo.moko.Clock
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.appusage.AppUsageManager
import com.torvavo.moko.components.presentations.apps.InstagramPresentable
import com.torvavo.moko.schedules.LocalWorker
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID
import com.torvavo.moko.BootService
import com.torvavo.moko.UnityReceiver
import com.torvavo.moko.android.App
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.receivers.BatteryLowReceiver
import com.torvavo.moko.components.actions.receivers.CameraButtonReceiver
import com.torvavo.moko.components.actions.receivers.HeadphonesAttachedReceiver
import com.torvavo.moko.components.actions.receivers.MediaEjectReceiver
import com.torvavo.moko.components.actions.receivers.PackageReceiver
import com.torvavo.moko.components.actions.receivers.PowerConnectedReceiver
import com.torvavo.moko.components.presentations.misc.BatteryLowPresentable
import com.torvavo.moko.components.presentations.misc.CameraPressedPresentable
import com.torvavo.moko.components.presentations.misc.HeadphonesStateChanged
import com.torvavo.moko.components.presentations.misc.MediaEjectPresentable
import com.torvavo.moko.components.presentations.misc.PackageAddedPresentable
import com.torvavo.moko.components.presentations.misc.PowerConnectedPresentable
import com.torvavo.moko.components.presentations.misc.ScheduledPresentable
import com.torvavo.moko.components.presentations.tapmenu.MokoLanded
import com.torvavo.moko.components.presentations.tapmenu.MokoLandedIdle
import com.torvavo.moko.components.presentations.tapmenu.TapPresentables
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.TriggerCore
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import com.torvavo.moko.awaitSignedOutStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * An event from its real source (Unity's callbacks, the broadcast receivers, App's lifecycle)
 * lands in BootService.actionsStore, and TriggerCore.select plus maybePresentation answer it from the right group.
 */
@RunWith(RobolectricTestRunner::class)
class ReactionsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * One user for every select and maybePresentation call in this class.
     */
    private val user = User("reactions-test", name = "Ann", level = 5)
    /**
     * A getter, so each use reads BootService.actionsStore as it is at that moment rather than an
     * instance captured when the test object was built.
     */
    private val store get() = BootService.actionsStore

    @Before
    fun setUp() {
        // Clearing runs after this wait, so any actions or preference entries written during the
        // start are wiped too.
        awaitSignedOutStart()
        clearPrefs()
    }

    @After
    fun tearDown() = clearPrefs()

    private fun clearPrefs() {
        BootService.actionsStore.clear()
        // The "latching" file holds each presentable's latch time under its simple class name, as
        // EngineTest reads it; commit, unlike apply, finishes the wipe before the test goes on.
        context.getSharedPreferences("latching", Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences("storable", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /** Selects up to [tries] times for the newest stored action; the first winner that [wanted] accepts. */
    private fun pick(core: CoreContext, tries: Int = 200, wanted: (Triggerable) -> Boolean): Triggerable? {
        // Taken once, so every try selects for this same action.
        val action: Action = store.last()
        // The sequence is lazy: select runs only until a non-null winner satisfies wanted, and
        // null results and rejected winners are skipped. If none of the tries matches, the result
        // is null; with tries = 20, at most 20 selects run.
        return (1..tries).asSequence().mapNotNull { TriggerCore.select(action, store, core, user).blockingGet() }.firstOrNull(wanted)
    }

    /**
     * Always presents for the newest stored action, not for the action a pick was made with; the
     * two match only while no newer action has arrived.
     */
    private fun present(core: CoreContext, trigger: Triggerable): PresentableExpression? =
        trigger.maybePresentation(core, store.last(), store, user).blockingGet()

    /** A tap (UnityReceiver.onMokoTap) gets a tap-menu line; a landing after a drag gets a landed reaction. */
    @Test
    fun tapAndLandingAreAnsweredByTheTapGroup() {
        val core = CoreContext(context)
        // The tap becomes the newest action, which is the one pick reads.
        UnityReceiver.onMokoTap()
        val tap = pick(core) { it in TapPresentables.all }
        assertNotNull("a tap presentable wins within 200 taps", tap)
        val line = present(core, tap!!)
        // Either a spoken line or an animation counts, so a tap presentable with only an animation
        // passes.
        assertTrue("the tap line has text or an animation", line?.say != null || line?.animation != null)

        // This newer action replaces the tap as store.last(), so the next pick selects for the
        // landing.
        UnityReceiver.onMokoLanded()
        val landed = pick(core) { it === MokoLanded || it === MokoLandedIdle }
        assertNotNull("a landing is answered by a landed presentable", landed)
        // Only MokoLanded is required to say something; a MokoLandedIdle win is accepted without
        // presenting it.
        if (landed === MokoLanded) assertNotNull(present(core, MokoLanded)?.say?.message)
    }

    /** Each phone broadcast, through its receiver, is answered by its own presentable. */
    @Test
    fun phoneBroadcastsAreAnsweredByTheirPresentables() {
        val core = CoreContext(context)
        // Each pair holds a lambda that delivers one broadcast through its receiver and the
        // presentable that must answer it.
        val cases = listOf(
            Pair({ HeadphonesAttachedReceiver().onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)) }, HeadphonesStateChanged),
            Pair({ BatteryLowReceiver().onReceive(context, Intent(Intent.ACTION_BATTERY_LOW)) }, BatteryLowPresentable),
            Pair({ PowerConnectedReceiver().onReceive(context, Intent(Intent.ACTION_POWER_CONNECTED)) }, PowerConnectedPresentable),
            Pair({ MediaEjectReceiver().onReceive(context, Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard"))) }, MediaEjectPresentable),
            Pair({ PackageReceiver().onReceive(context, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:ai.replika.app"))) }, PackageAddedPresentable),
            Pair({ CameraButtonReceiver().onReceive(context, Intent(Intent.ACTION_CAMERA_BUTTON)) }, CameraPressedPresentable)
        )
        // The cases run in order and each broadcast adds the newest action, so store.last() always
        // belongs to the current case.
        cases.forEach { (broadcast, expected) ->
            broadcast()
            // A single select with no retries, so each of these presentables must win on the first
            // try for its action.
            assertSame(expected, TriggerCore.select(store.last(), store, core, user).blockingGet())
            // Each line is presented here, before the repeat checks below, where a latched
            // presentable has to stay silent.
            val expression = present(core, expected)
            assertTrue("${expected::class.java.simpleName} answers", expression?.say != null || expression?.animation != null)
        }
        // Headphones are not latched: unplugging right after plugging is answered again.
        HeadphonesAttachedReceiver().onReceive(context, Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        // A "state" of 0 is the unplug counterpart of the 1 used above, and the same presentable
        // must answer it.
        assertSame(HeadphonesStateChanged, TriggerCore.select(store.last(), store, core, user).blockingGet())
        // The others are latched: a second low battery inside the cooldown gets no reaction.
        BatteryLowReceiver().onReceive(context, Intent(Intent.ACTION_BATTERY_LOW))
        // select yields no Triggerable at all here, not merely a different one.
        assertEquals(null, TriggerCore.select(store.last(), store, core, user).blockingGet())
    }

    /** App going to the background sits Moko down; a line kept for later plays on the next action once due. */
    @Test
    fun backgroundSitsDownAndScheduledLinePlaysWhenDue() {
        val core = CoreContext(context)
        // The cast fails unless the application Robolectric created is the app's App class.
        val app = RuntimeEnvironment.getApplication() as App
        // Going to the background is recorded as the newest action, which pick then selects for.
        app.onMoveToBackground()
        assertNotNull("the minimised app is answered by the sit-down presentable",
            pick(core) { it === OnAppMinimizedSitDown })

        // Kept for later through presentLater, not shown now.
        PresentableExpression.just("Later line").presentLater(context)
        // Coming back adds a newer action, and the kept line is meant to win on it.
        app.onMoveToForeground()
        val scheduled = pick(core) { it === ScheduledPresentable }
        assertSame(ScheduledPresentable, scheduled)
        // The line presented must be the very text kept at presentLater.
        assertEquals("Later line", present(core, scheduled!!)?.say?.message)
        assertTrue("the played line is removed", ScheduledPresentable.getScheuledPresentables(context).isEmpty())

        // Scheduled one hour ahead, so by the test's clock it is not yet due.
        PresentableExpression.just("Not yet").schedule(context, 1, TimeUnit.HOURS)
        // isEligibleQualifier is called directly instead of select, so the answer does not hang on
        // a chance and one call is enough.
        assertTrue("a line not yet due is not played", !ScheduledPresentable.isEligibleQualifier(store.last(), store, core, user))
    }

    /** LocalWorker's run (WorkManager's entry point) refreshes Remote Config and offers PeriodicWakeup, which the wake-up group answers. */
    @Test
    fun periodicWorkOffersWakeupToTheEngine() {
        // SynchronousExecutor runs each task on the calling thread, so the worker's work completes
        // inline rather than on a pool.
        val executor = SynchronousExecutor()
        // The arguments in order: a fresh id, no input data, no tags, default runtime extras and
        // run attempt 0. Then come the executors, the default worker factory, and progress and
        // foreground updaters that hand back futures that are never completed.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf(), WorkerParameters.RuntimeExtras(), 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>() }, ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>() })
        // createWork gives a single result; blockingGet waits for it, and the run must end in
        // success.
        assertEquals(ListenableWorker.Result.success(), LocalWorker(context, params).createWork().blockingGet())
        // The run must leave PeriodicWakeup as the newest action, the one pick then selects for.
        assertSame(PeriodicWakeup, store.last())
        // Any winner passes, since only the reaching of some wake-up presentable is checked.
        assertNotNull("some wake-up presentable passes its chance within 200 runs", pick(CoreContext(context)) { true })
    }

    /** The usage-stats poll reports Instagram in the foreground, and the Instagram presentable reacts once per latch. */
    @Test
    fun openedAppFromUsagePollIsAnsweredByItsPresentable() {
        val manager = AppUsageManager(context)
        // Started before the event is added, so the event is there for a later read of usage
        // events.
        manager.start()
        Thread.sleep(20)
        // Stamped 5 ms before now, so its time has already passed when the manager reads it.
        shadowOf(context.getSystemService(UsageStatsManager::class.java))
            .addEvent(AppPackage.instagram.packageName, Clock.now().millis - 5, UsageEvents.Event.MOVE_TO_FOREGROUND)
        Thread.sleep(20)
        // Robolectric runs the main-looper tasks due within six simulated seconds, so polls posted
        // with delays up to that run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Stopped before the assertion, so no further poll can add a newer action.
        manager.stop()
        // The poll must leave, as the newest action, an AppOpenedAction equal to one built from
        // Instagram's package name.
        assertEquals(AppOpenedAction(AppPackage.instagram.packageName), store.last())

        val core = CoreContext(context)
        // Up to 200 selects, until Instagram's presentable wins for that action.
        assertSame(InstagramPresentable, pick(core) { it === InstagramPresentable })
        assertNotNull(present(core, InstagramPresentable)?.say)
        // Only 20 tries here: after its line was presented, none of them may pick the Instagram
        // presentable.
        assertEquals("latched after its line", null, pick(core, 20) { it === InstagramPresentable })
    }
}
