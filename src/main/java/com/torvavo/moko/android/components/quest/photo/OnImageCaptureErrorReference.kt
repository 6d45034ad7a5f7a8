/*
 * A function object that forwards an image capture error, which may be null, to the activity.
 */
package com.torvavo.moko.android.components.quest.photo

class OnImageCaptureErrorReference(private val activity: CameraQuestActivity) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        activity.onImageCaptureError(e)
    }
}
