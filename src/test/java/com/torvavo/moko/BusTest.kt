/*
 * Checks how ReactiveBus and EmittableBus deliver, on Schedulers.trampoline() so each emit reaches
 * the subscriber before the next line runs. ReactiveBus hands a late subscriber the last item sent
 * before it, then every new one; EmittableBus gives only newer items, and a subscriber that throws
 * gets nothing after.
 */
package com.torvavo.moko

import com.orhanobut.logger.AndroidLogAdapter
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BusTest {

    @Test fun reactiveBusHandsTheLatestItemToALateSubscriberThenEveryNewOne() {
        val bus = ReactiveBus<String>(Schedulers.trampoline())
        bus.emit("first")
        bus.emit("latest")
        val seen = mutableListOf<String>()
        bus { seen += it }
        bus.emit("next")
        assertEquals(listOf("latest", "next"), seen)
    }

    @Test fun emittableBusDeliversOnlyNewItemsAndLogsAFailingSubscriber() {
        // Without an adapter Logger prints nothing, so the failure would never reach ShadowLog.
        com.orhanobut.logger.Logger.addLogAdapter(AndroidLogAdapter())
        val bus = EmittableBus<String>("test", Schedulers.trampoline())
        bus.emit("before")
        val seen = mutableListOf<String>()
        bus { seen += it; if (it == "bad") throw IllegalStateException("subscriber failed on bad") }
        bus.emit("good")
        bus.emit("bad")
        bus.emit("after")
        assertEquals(listOf("good", "bad"), seen)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("subscriber failed on bad") })
    }
}
