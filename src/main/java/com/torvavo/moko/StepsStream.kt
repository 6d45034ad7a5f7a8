package com.torvavo.moko

import g.d.l0.a
import g.d.q

object StepsStream {

    private val Emitter = a.d<Long>()
    private val observable = Emitter.b(
        ExecutionContext
    )

    operator fun invoke(): q<Long> = observable

    /**
     * Unlike the other buses, this one has no lambda overload; callers subscribe via invoke().
     */
    fun emit(event: Long) = Emitter.a(event)

}
