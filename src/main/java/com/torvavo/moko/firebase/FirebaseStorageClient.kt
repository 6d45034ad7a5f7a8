package com.torvavo.moko.firebase

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.Keep
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.d_2
import com.google.firebase.storage.k_2
import g.d.w
import java.io.ByteArrayOutputStream

object FirebaseStorageClient {

    /**
     * One file per user and name, e.g. uid "u1", name "q7" gives capture_quest/u1/q7.jpg.
     */
    private fun UserQuestCaptureReference(userId: String, objectName: String) =
        d_2.h().f().a("capture_quest/$userId/$objectName.jpg")

    private fun UserAudioStorageReference(userId: String, objectName: String) =
        d_2.h().f().a("speech_audio/$userId/$objectName.amr")

    fun uploadAudioToUserStorage(
        name: String,
        uri: Uri
    ) = w.a<k_2> { emitter ->
        try {
            // The !! throws when b() returns null; the catch below turns that into an emitter
            // error instead of a crash.
            val firebaseUid = FirebaseAuth.getInstance().b()!!.j()

            UserAudioStorageReference(firebaseUid, name).apply {

                this.a(uri)
                    .a_7 { emitter.a(it) }
                    .a_8 {

                        // Emits the storage reference once the download URL request has completed
                        this.h().a {
                            // Emits the reference itself, not the value handed to this callback.
                            emitter.onSuccess(this)
                        }
                    }
            }

        } catch (e: Exception) {
            emitter.a(e)
        }
    }

    @Keep
    data class StorageUploadResult(
        val name: String,
        val path: String,
        val bitmap: Bitmap,
        val publicUrl: String
    )

    fun uploadToUserStorage(
        name: String,
        resized: Bitmap
    ) = w.a<StorageUploadResult> { emitter ->
        try {
            val firebaseUid = FirebaseAuth.getInstance().b()!!.j()

            UserQuestCaptureReference(firebaseUid, name).apply {

                val bytes = ByteArrayOutputStream().also {

                    // Quality 72 of 100 trades detail for a smaller upload; the whole JPEG is held
                    // in memory.
                    resized.compress(
                        Bitmap.CompressFormat.JPEG,
                        72,
                        it
                    )
                }.toByteArray()

                this.a(bytes)
                    .a_7 { emitter.a(it) }
                    .a_8 {

                        this.h().a {
                            // Path comes from the reference, while publicUrl comes from the
                            // callback value.
                            val newPath = this.o().toString()
                            emitter.onSuccess(
                                StorageUploadResult(
                                    name = name,
                                    path = newPath,
                                    bitmap = resized,
                                    publicUrl = it.b().toString()
                                )
                            )
                        }
                    }
            }

        } catch (e: Exception) {
            emitter.a(e)
        }

    }
}
