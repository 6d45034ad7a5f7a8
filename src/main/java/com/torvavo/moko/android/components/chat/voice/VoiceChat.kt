/*
 * Records up to 30 seconds of microphone audio into a cache file and, when recording stops, hands
 * the file to SpeakOnSubscribe to get a spoken reply. startListening rebuilds and starts the
 * recorder, then schedules an automatic stop on the main looper. stopListening cancels that stop,
 * stops the recorder and returns a Completable for the upload. voiceRecordingStatus and
 * isListening publish the recording state. getTokenResult caches the Firebase ID token that
 * SpeakOnSubscribe reads and TokenSuccess refreshes.
 */
package com.torvavo.moko.android.components.chat.voice

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler

import androidx.core.content.ContextCompat

import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.torvavo.moko.BootService
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log

import io.reactivex.Completable
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.io.IOException

class VoiceChat(val context: Context) {
    private var recorder: MediaRecorder? = null
    /**
     * This is a single fixed path, so each recording overwrites the previous one, and
     * stopListening reads it back from here.
     */
    private val outputPath = context.cacheDir.absolutePath + "/moko_ai_to_decode.amr"
    var startTime: Long = 0
    var isListening = false

    companion object {
        const val requestCode = 213123
        private var permission = Manifest.permission.RECORD_AUDIO

        /**
         * Both helpers cover only the RECORD_AUDIO permission, and the request is tagged with
         * requestCode.
         */
        fun hasPermissions(activity: Context) = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
        fun requestPermissions(activity: MainActivity) = activity.requestPermissions(arrayOf(permission), requestCode)
    }

    private fun setupRecorder() {
        // Releases any previous recorder so each call starts from a fresh MediaRecorder.
        this.recorder?.release()
        val recorder = MediaRecorder()
        // MediaRecorder needs this order: source, then output format, then encoder, then
        // prepare(). 16000 Hz is the AMR-WB sampling rate.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setAudioSamplingRate(16000)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB)
        recorder.setOutputFile(outputPath)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB)

        // A failed prepare() is only logged and the recorder is still stored, so the later start()
        // failure is caught in startListening.
        try {
            recorder.prepare()
        } catch (e: IOException) {
            Log.e("VoiceChat", "prepare() failed")
        }
        this.recorder = recorder
    }

    fun release() {
        recorder?.release()
    }

    /**
     * Nothing is uploaded until the returned Completable is subscribed, as stopListening's caller
     * and TokenSuccess do.
     */
    internal fun speak(file: File): Completable {
        return Completable.create(SpeakOnSubscribe(this, file))
    }

    /**
     * Streams speech for a server-side file path passed in the URL, with the token as a bearer
     * header. If the token is missing or expired, it fetches one and calls itself again.
     */
    private fun speak(filePath: String) {
        if (getTokenResult != null && (getTokenResult?.expirationTimestamp ?: 0L) * 1000 >= System.currentTimeMillis()) {
            Log.d("VoiceCHat", filePath)
            val mDataSource = MediaPlayer()
            val source = Uri.parse("https://voice-api.example/voiceMessage?speed=1.17&pitch=3.7&file=$filePath")
            val headers = mapOf("Authorization" to "Bearer ${getTokenResult!!.token}")

            mDataSource.setDataSource(context, source, headers)
            mDataSource.setOnPreparedListener(SpeakPreparedListener)
            mDataSource.prepareAsync()
            mDataSource.setOnCompletionListener(SpeakCompletionListener)
        } else {
            Log.d("VoiceCHat", "Requesting a new token!")
            FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
                getTokenResult = it
                speak(filePath)
            }
        }
    }

    /** Listening to your voice and speaking back **/

    val voiceRecordingStatus = BehaviorSubject.create<Boolean>()
    var getTokenResult: GetTokenResult? = null

    /**
     * Auto-stop after the timeout stops the recorder and publishes false, but unlike stopListening
     * it does not send the recording.
     */
    private val stopRecordingRunnable = Runnable {
        recorder?.stop()
        isListening = false
        voiceRecordingStatus.onNext(false)
    }
    val handler = Handler(context.mainLooper)

    fun startListening() {
        Log.d("VoiceChat", "startListening")
        setupRecorder()

        // If the microphone can't start, the user is told and the method returns before any
        // listening state is set.
        try {
            recorder?.start()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            BootService.presentationEmitter.onNext(PresentableExpression.just("Can't start your microphone - is it used by other app?").copy(exclusive = true))
            return
        }

        startTime = System.currentTimeMillis()
        isListening = true
        voiceRecordingStatus.onNext(true)
        // Caps a recording at 30 seconds, and stopListening removes this callback so it cannot
        // fire later.
        handler.postDelayed(stopRecordingRunnable, 30000)
    }

    fun stopListening(): Completable {
        Log.d("VoiceChat", "stopListening")
        // Removed first so the timeout runnable can't stop the recorder a second time.
        handler.removeCallbacks(stopRecordingRunnable)
        try {
            // stop() throws if no audio was captured or the recorder is already stopped (for
            // example after the auto-stop), and that is only logged.
            recorder?.stop()
        } catch (e: Exception) {
            Crashlytics.log("stopListening failed: ${e.message}")
        }
        isListening = false
        voiceRecordingStatus.onNext(false)

        // Recordings shorter than 500 ms are dropped: starting at t=1000 and stopping at t=1300
        // gives 300 ms, so nothing is sent.
        return if (System.currentTimeMillis() - startTime < 500) {
            Completable.complete()
        } else {
            val file = File(outputPath)
            // If recording never produced the file, the Completable just completes.
            if (file.exists()) {
                speak(file)
            } else {
                Completable.complete()
            }
        }
    }
}
