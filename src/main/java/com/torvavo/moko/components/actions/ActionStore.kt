/*
 * A bounded, thread-safe queue of recent actions that also pushes each stored action to
 * subscribers. The offer method evicts the head when the store is full, appends the new action,
 * then emits it through a PublishProcessor. The observe method exposes that stream, subscribed on
 * a private single-thread executor and delivered on executionContext. The query methods match on
 * Action.id and walk the queue oldest first.
 */
package com.torvavo.moko.components.actions

import com.torvavo.moko.Clock
import com.torvavo.moko.executionContext
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * maxSize bounds both the queue length and the backpressure buffer in observe.
 */
class ActionStore(private val maxSize: Int = 1200) : ConcurrentLinkedQueue<Action>() {

    private val executor = Executors.newSingleThreadExecutor()
    private val singleThreadExecutionContext = Schedulers.from(executor)
    private val subject: PublishProcessor<Action> = PublishProcessor.create()

    override val size: Int
        get() = super.size

    // Drops the oldest action once the store is full, then publishes the new one.
    override fun offer(e: Action): Boolean {
        if (size >= maxSize) {
            poll()
        }
        val result = super.offer(e)

        // Emitting after storing means a subscriber that queries the store sees e already queued,
        // unless a later offer has evicted it.
        subject.onNext(e)

        return result
    }

    override fun contains(element: Action): Boolean {
        return super.contains(element)
    }

    override fun remove(element: Action): Boolean {
        return super.remove(element)
    }

    // True when the latest stored action matches the last given id and every given id is stored.
    fun contains(vararg actions: String): Boolean {
        if (size == 0 || actions.isEmpty()) {
            return false
        }
        val actionsArr = actions.asList()
        // Only the final id is order-checked. With stored ids [A, B, C], contains("B", "C") is
        // true, but contains("C", "B") is false because the newest id is C, not B.
        if (actionsArr.last() != this.last().id) {
            return false
        }
        val storedActions = ArrayList<String>(size)
        for (action in this) {
            storedActions.add(action.id)
        }
        return storedActions.containsAll(actionsArr)
    }

    /**
     * Compares the newest stored ids with the given ids, pairwise. With stored ids [A, B, C], "B",
     * "C" gives true. An empty argument list gives true, because zip yields no pairs.
     */
    fun containsInSequence(vararg actions: String): Boolean {
        val zipList = this.toList()
            .takeLast(actions.size)
            .map { it.id }
            .zip(actions)

        return zipList.all { pair -> pair.first == pair.second }
    }

    fun last(time: Long, unit: TimeUnit): List<Action> {
        val result = ArrayList<Action>()

        for (action in this) {
            // Keeps actions strictly newer than now minus the window, and re-reads the clock for
            // each element. For example, time 5 with SECONDS keeps actions stamped within the last
            // 5000 ms.
            if (action.time.millis > Clock.now().millis - unit.toMillis(time)) {
                result.add(action)
            }
        }
        return result
    }

    fun observe(): Flowable<Action> {
        // Every call builds a new chain on the shared subject, so each subscriber receives only
        // actions offered after it subscribes. Up to maxSize undelivered actions are buffered for
        // each subscriber.
        return subject.onBackpressureBuffer(maxSize).observeOn(executionContext).subscribeOn(singleThreadExecutionContext)
    }

}
