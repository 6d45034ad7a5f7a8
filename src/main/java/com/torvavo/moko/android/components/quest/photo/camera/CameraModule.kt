/*
 * Names the two camera backends that a CameraProxy can wrap.
 */
package com.torvavo.moko.android.components.quest.photo.camera

enum class CameraModule{
    CAMERAKIT,
    CAMERAX
}
