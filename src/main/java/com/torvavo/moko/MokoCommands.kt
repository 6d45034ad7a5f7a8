/*
 * Provides an app-wide PublishSubject bus for MokoCommand values. emit publishes a command, and
 * invoke either returns the stream or subscribes a handler.
 */
package com.torvavo.moko

import com.torvavo.moko.android.service.commands.MokoCommand

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object MokoCommands {

    private val Emitter = PublishSubject.create<MokoCommand>()
    /**
     * Built once, so every subscriber shares this subscribeOn(executionContext) stream.
     */
    private val observable = Emitter.subscribeOn(executionContext)

    operator fun invoke(): Observable<MokoCommand> = observable

    operator fun invoke(fn: (MokoCommand) -> Unit): Disposable = observable.subscribe(fn)

    fun emit(event: MokoCommand) = Emitter.onNext(event)

}
