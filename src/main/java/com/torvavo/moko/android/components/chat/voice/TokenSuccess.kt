package com.torvavo.moko.android.components.chat.voice

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.GetTokenResult

import io.reactivex.CompletableEmitter

import java.io.File

internal class TokenSuccess(
        private val chat: VoiceChat,
        private val file: File,
        private val done: CompletableEmitter
) : OnSuccessListener<GetTokenResult> {
    /**
     * Stores the fresh token and re-runs speak(file). The outer emitter completes when the inner
     * one does, and errors when it errors.
     */
    override fun onSuccess(result: GetTokenResult?) {
        chat.getTokenResult = result
        chat.speak(file).subscribe({ done.onComplete() }, { done.onError(it) })
    }
}
