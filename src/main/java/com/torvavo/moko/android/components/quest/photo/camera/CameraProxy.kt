/*
 * Lets the photo screen drive either camera backend through one set of calls. Only captureImage
 * must be implemented, and every lifecycle, reset, show and hide hook defaults to doing nothing.
 */
package com.torvavo.moko.android.components.quest.photo.camera

import android.graphics.Bitmap

import io.reactivex.Single

interface CameraProxy{
  fun captureImage(size: Int): Single<Bitmap>
  fun onStart(){}
  fun onCreate() {}
  fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
  fun onResume(){}
  fun onPause(){}
  fun onStop(){}
  fun onDestroy(){}
  fun reset(){}
  fun show(){}
  fun hide(){}
}
