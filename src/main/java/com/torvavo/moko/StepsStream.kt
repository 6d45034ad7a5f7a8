/*
 * Publishes step counts through a BehaviorSubject, so each new subscriber immediately receives the
 * latest count, then later ones.
 */
package com.torvavo.moko

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object StepsStream {

    private val Emitter = BehaviorSubject.create<Long>()
    private val observable = Emitter.subscribeOn(
        executionContext
    )

    operator fun invoke(): Observable<Long> = observable

    fun emit(event: Long) = Emitter.onNext(event)

}
