package com.torvavo.moko

import com.torvavo.moko.android.service.commands.MokoCommand

import g.d.c0.b_2
import g.d.l0.c_2
import g.d.q

object MokoCommands {

    private val Emitter = c_2.d<MokoCommand>()
    /**
     * This is built once, so every caller shares one stream on ExecutionContext.
     */
    private val observable = Emitter.b(ExecutionContext)

    operator fun invoke(): q<MokoCommand> = observable

    operator fun invoke(fn: (MokoCommand) -> Unit): b_2 = observable.a(fn)

    fun emit(event: MokoCommand) = Emitter.a(event)

}
