/*
 * Uploads user files to Firebase Storage under the signed-in user's uid and wraps each upload in
 * an RxJava Single. Both methods follow the same chain: read the current user, upload, then
 * request the download URL. Only when both requests succeed is a value emitted. Any earlier
 * failure ends the Single with an error.
 */
package com.torvavo.moko.firebase

import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.Keep
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import io.reactivex.Single
import java.io.ByteArrayOutputStream

object FirebaseStorageClient {

    /**
     * Builds capture_quest/<userId>/<objectName>.jpg, so reusing a name for the same user targets
     * the same object.
     */
    private fun UserQuestCaptureReference(userId: String, objectName: String) =
        FirebaseStorage.getInstance().getReference().child("capture_quest/$userId/$objectName.jpg")

    /**
     * Builds speech_audio/<userId>/<objectName>.amr, which matches the capture path scheme but
     * uses its own top-level folder.
     */
    private fun UserAudioStorageReference(userId: String, objectName: String) =
        FirebaseStorage.getInstance().getReference().child("speech_audio/$userId/$objectName.amr")

    /**
     * Uploads the file behind uri. The Single emits the StorageReference, not the URL, once the
     * download URL can be fetched.
     */
    fun uploadAudioToUserStorage(
        name: String,
        uri: Uri
    ) = Single.create<StorageReference> { emitter ->
        try {
            // The !! throws when there is no signed-in user; the catch below turns that into an emitter
            // error instead of a crash.
            val firebaseUid = FirebaseAuth.getInstance().currentUser!!.uid

            UserAudioStorageReference(firebaseUid, name).apply {

                this.putFile(uri)
                    .addOnFailureListener { emitter.onError(it) }
                    .addOnSuccessListener {

                        // Emits the storage reference once the download URL request has completed
                        this.downloadUrl.addOnSuccessListener {
                            // The fetched URL is discarded here, and only the reference is passed
                            // on.
                            emitter.onSuccess(this)
                        }.addOnFailureListener { emitter.onError(it) }
                    }
            }

        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    /**
     * Carries the upload outcome: the caller's name, the bucket path, the same Bitmap instance
     * that was uploaded, and its download URL.
     */
    @Keep
    data class StorageUploadResult(
        val name: String,
        val path: String,
        val bitmap: Bitmap,
        val publicUrl: String
    )

    /**
     * JPEG-encodes the bitmap in memory and uploads the bytes.
     */
    fun uploadToUserStorage(
        name: String,
        resized: Bitmap
    ) = Single.create<StorageUploadResult> { emitter ->
        try {
            val firebaseUid = FirebaseAuth.getInstance().currentUser!!.uid

            UserQuestCaptureReference(firebaseUid, name).apply {

                val bytes = ByteArrayOutputStream().also {

                    // Quality 72 on JPEG's 0–100 scale trades file size against detail. The whole
                    // image is held in memory as bytes.
                    resized.compress(
                        Bitmap.CompressFormat.JPEG,
                        72,
                        it
                    )
                }.toByteArray()

                this.putBytes(bytes)
                    .addOnFailureListener { emitter.onError(it) }
                    .addOnSuccessListener {

                        this.downloadUrl.addOnSuccessListener {
                            // Object path inside the bucket, kept separate from the download URL
                            // emitted as publicUrl.
                            val newPath = this.path.toString()
                            emitter.onSuccess(
                                StorageUploadResult(
                                    name = name,
                                    path = newPath,
                                    bitmap = resized,
                                    publicUrl = it.toString()
                                )
                            )
                        }.addOnFailureListener { emitter.onError(it) }
                    }
            }

        } catch (e: Exception) {
            // Also catches a missing user from the !! above, so callers get an error rather than a
            // crash.
            emitter.onError(e)
        }

    }
}
