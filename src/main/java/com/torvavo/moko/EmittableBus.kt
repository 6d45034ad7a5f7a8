/*
 * Wraps a PublishSubject as an event bus. emit pushes an item, and invoke or onMainThread
 * subscribes a handler whose errors are logged instead of thrown.
 */
package com.torvavo.moko

import com.torvavo.moko.extension.Logger

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class EmittableBus<T : Any>(
    val tag: String,
    val scheduler: Scheduler = executionContext,
    bufferSize: Long = 5
) {

    /**
     * A PublishSubject delivers only items emitted after a subscriber joins, so earlier items are
     * lost.
     */
    private val publisher = PublishSubject.create<T>()

    /**
     * subscribeOn sets only the thread used for subscribing; items arrive on whichever thread
     * calls emit.
     */
    operator fun invoke(): Observable<T> = publisher.subscribeOn(scheduler)

    operator fun <K> invoke(f: (value: T) -> K): Disposable = invoke().subscribe({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun emit(item: T) = publisher.onNext(item)

    /**
     * Same handlers as invoke(f), with an observeOn(main thread) step first.
     */
    fun <K> onMainThread(f: (value: T) -> K): Disposable = invoke().observeOn(AndroidSchedulers.mainThread())
        .subscribe({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun async() = invoke()


}
