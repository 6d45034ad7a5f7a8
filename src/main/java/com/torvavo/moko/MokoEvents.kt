/*
 * Provides the same PublishSubject bus pattern for MokoEvent values, subscribed on
 * executionContext.
 */
package com.torvavo.moko

import com.torvavo.moko.android.service.events.MokoEvent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object MokoEvents {

    /**
     * Only events emitted after a subscription are delivered to it.
     */
    private val Emitter = PublishSubject.create<MokoEvent>()
    private val observable = Emitter.subscribeOn(executionContext)

    operator fun invoke(): Observable<MokoEvent> = observable

    operator fun invoke(fn: (MokoEvent) -> Unit): Disposable = observable.subscribe(fn)

    fun emit(event: MokoEvent) = Emitter.onNext(event)

}
