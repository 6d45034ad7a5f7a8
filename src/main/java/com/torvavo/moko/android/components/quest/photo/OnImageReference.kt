/*
 * A function object that passes each captured bitmap to the activity's onImage handler.
 */
package com.torvavo.moko.android.components.quest.photo

import android.graphics.Bitmap

class OnImageReference(private val activity: CameraQuestActivity) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        activity.onImage(bitmap)
    }
}
