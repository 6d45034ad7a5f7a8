package com.torvavo.moko

import com.torvavo.moko.extension.Logger

import g.d.b0.b.a
import g.d.c0.b_2
import g.d.l0.c_2
import g.d.q
import g.d.v

class EmittableBus<T>(
    val tag: String,
    val scheduler: v = ExecutionContext,
    bufferSize: Long = 5
) {

    private val publisher = c_2.d<T>()

    operator fun invoke(): q<T> = publisher.b(scheduler)

    /**
     * Failures are logged, and a throwable without a message logs as Unknown Error.
     */
    operator fun <K> invoke(f: (value: T) -> K): b_2 = invoke().a({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun emit(item: T) = publisher.a(item)

    /**
     * Same handlers as invoke(f), with an extra a.a() step first.
     */
    fun <K> onMainThread(f: (value: T) -> K): b_2 = invoke().a(a.a())
        .a({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun async() = invoke()


}
