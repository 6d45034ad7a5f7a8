/*
 * Turns the server's JSON reply into speech. It parses the reply into a VoiceMessageResult, shows
 * its text, starts a matching animation if there is one, then decodes the Base64 audio and plays
 * it from memory. The emitter completes once playback is scheduled, not when it ends. A parse
 * failure errors the emitter and skips all of this.
 */
package com.torvavo.moko.android.components.chat.voice

import android.media.MediaPlayer
import android.util.Base64

import com.torvavo.moko.BootService
import com.torvavo.moko.android.components.chat.ChatReactor
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.toObject

import io.reactivex.CompletableEmitter

internal class ResultHandler(private val done: CompletableEmitter) : (String) -> Unit {
    override fun invoke(result: String) {
        Log.d("VoiceChat", result)
        val resultObject = try {
            result.toObject(VoiceMessageResult::class.java)
        } catch (e: Exception) {
            done.onError(e)
            null
        }

        if (resultObject != null) {
            BootService.presentationEmitter.onNext(PresentableExpression(Say(text = resultObject.text, voiced = true, instant = true), exclusive = true))
            val animation: MokoAnimation? = ChatReactor.by(resultObject.text)
            animation?.play()

            val bytes = Base64.decode(resultObject.data, Base64.DEFAULT)
            val mDataSource = MediaPlayer()
            mDataSource.setDataSource(BufferDataSource(bytes))
            mDataSource.setOnPreparedListener(TalkingPreparedListener)
            // TalkingPreparedListener starts playback once async preparation finishes, and
            // PlayedCompletionListener releases the player afterwards.
            mDataSource.prepareAsync()
            mDataSource.setOnCompletionListener(PlayedCompletionListener)

            done.onComplete()
        }
    }
}
