/*
 * Holds an uploaded quest image's name, path and bitmap, with an optional quest.
 */
package com.torvavo.moko.android.components.quest

import android.graphics.Bitmap

import androidx.annotation.Keep

@Keep
data class QuestUploadResult(val name: String, val path: String, val bitmap: Bitmap,
                             val quest: Quest?)
