/*
 * Sends a recorded audio file to the voice service when the cached Firebase ID token is still
 * valid, and otherwise fetches a token first. The file is Base64-encoded into a JSON body, and
 * ResultHandler or ErrorHandler finishes the emitter. With no signed-in user, the chain completes
 * without sending anything.
 */
package com.torvavo.moko.android.components.chat.voice

import android.util.Base64

import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.extension.HttpExtensions

import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

import java.io.File

internal class SpeakOnSubscribe(
        private val chat: VoiceChat,
        private val file: File
) : CompletableOnSubscribe {
    override fun subscribe(done: CompletableEmitter) {
        // expirationTimestamp is in seconds, so it is multiplied by 1000 before being compared
        // with milliseconds.
        if (chat.getTokenResult != null && (chat.getTokenResult?.expirationTimestamp ?: 0L) * 1000 >= System.currentTimeMillis()) {  // user's token is live
            val encoded = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

            HttpExtensions.postJson("https://voice-api.example/voiceMessageTest2?speed=1.17&pitch=3.7",
                    """{
                 "buffer": "$encoded"
                }""",
                    ResultHandler(done),
                    ErrorHandler(done)
            )
        } else {  // new token required
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener(TokenSuccess(chat, file, done))
                    ?.addOnFailureListener { e -> done.onError(e) }
                    ?: done.onComplete()
        }
    }
}
