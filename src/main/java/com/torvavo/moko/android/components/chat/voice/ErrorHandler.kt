/*
 * Handles a failed voice request by logging it and showing a fallback phrase. It then completes
 * the emitter normally rather than signalling an error.
 */
package com.torvavo.moko.android.components.chat.voice

import com.torvavo.moko.BootService
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log

import io.reactivex.CompletableEmitter

import java.io.IOException

internal class ErrorHandler(private val done: CompletableEmitter) : (IOException) -> Unit {
    override fun invoke(err: IOException) {
        Log.d("Voice", err.message)
        BootService.presentationEmitter.onNext(PresentableExpression.just("What was that?"))
        done.onComplete()
    }
}
