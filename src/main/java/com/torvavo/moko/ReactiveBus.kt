package com.torvavo.moko

import com.torvavo.moko.extension.Logger

import g.d.c0.b_2
import g.d.h_2
import g.d.j0.a
import g.d.v

class ReactiveBus<T>(
    scheduler: v = ExecutionContext,
    bufferSize: Long = 5
) {
   
    private val emitter = a.i<T>()

    private val flowable: h_2<T> = emitter.b(bufferSize)
        .b(scheduler).a(scheduler)

    init {
        // Runs once per instance at construction, before any caller can subscribe.
        flowable.d()
    }

    operator fun invoke() = flowable

    operator fun <K> invoke(f: (value: T) -> K): b_2 = flowable
        .a({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    /**
     * Items enter through emitter and reach subscribers only via flowable's chain.
     */
    fun emit(item: T) = emitter.a(item)

    fun <K> onMainThread(f: (value: T) -> K): b_2 = flowable
        .a(g.d.b0.b.a.a())
        .a({ f(it) }, { Logger.e(it.message ?: "Unknown Error") })

    fun async() = invoke()


}
