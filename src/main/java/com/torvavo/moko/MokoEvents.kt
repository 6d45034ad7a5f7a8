package com.torvavo.moko

import com.torvavo.moko.android.service.events.MokoEvent

import g.d.c0.b_2
import g.d.l0.c_2
import g.d.q

object MokoEvents {

    private val Emitter = c_2.d<MokoEvent>()
    /**
     * Created on first access to the object and shared by all subscribers.
     */
    private val observable = Emitter.b(ExecutionContext)

    operator fun invoke(): q<MokoEvent> = observable

    operator fun invoke(fn: (MokoEvent) -> Unit): b_2 = observable.a(fn)

    fun emit(event: MokoEvent) = Emitter.a(event)

}
