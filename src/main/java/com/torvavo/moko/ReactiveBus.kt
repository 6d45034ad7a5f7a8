/*
 * Wraps a BehaviorProcessor as a backpressured bus. emit pushes an item, and each subscriber
 * receives the latest item plus later ones on the given scheduler, with errors logged.
 */
package com.torvavo.moko

import com.torvavo.moko.extension.Logger

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor

class ReactiveBus<T>(
    scheduler: Scheduler = executionContext,
    bufferSize: Long = 5
) {
   
    private val emitter = BehaviorProcessor.create<T>()

    /**
     * Holds up to bufferSize items for slow subscribers; by default, onBackpressureBuffer signals
     * an error when the buffer is full.
     */
    private val flowable: Flowable<T> = emitter.onBackpressureBuffer(bufferSize.toInt())
        .subscribeOn(scheduler).observeOn(scheduler)

    init {
        // Subscribes once at construction and discards every item.
        flowable.subscribe()
    }

    operator fun invoke() = flowable

    operator fun <K> invoke(f: (value: T) -> K): Disposable = flowable
        .subscribe({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun emit(item: T) = emitter.onNext(item)

    fun <K> onMainThread(f: (value: T) -> K): Disposable = flowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun async() = invoke()


}
