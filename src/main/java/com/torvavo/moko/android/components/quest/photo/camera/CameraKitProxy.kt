/*
 * Wraps a CameraKitView behind CameraProxy so the host screen can show the camera, take a sized
 * photo and forward its lifecycle and permission calls to it. The constructor configures the view
 * and registers this object as both its camera listener and its permissions listener. Opening the
 * camera hides the loading spinner, and a denied permission is requested again until a retry limit
 * is reached. A capture is returned as a Single that emits one decoded, resized bitmap.
 */
package com.torvavo.moko.android.components.quest.photo.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.camerakit.CameraKitView
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.resize

import io.reactivex.Single

class CameraKitProxy(
  private val activity: AppCompatActivity,
  val cameraView: CameraKitView,
  private val cameraLoadingView: ProgressBar
) : CameraProxy, CameraKitView.CameraListener, CameraKitView.PermissionsListener {
  /**
   * Counts repeated permission requests. The failures seen at counts 0, 1 and 2 each request
   * again, so the fourth failure (count 3) shows the toast and closes the activity.
   */
  private var permissionRequestCounter = 0

  init {
    with(cameraView) {
      visibility = View.VISIBLE
      facing = CameraKitView.FACING_BACK
      permissions = CameraKitView.PERMISSION_CAMERA
      focus = CameraKitView.FOCUS_AUTO
      // Inside with(cameraView), plain this means the view, so the label is needed to register the
      // proxy itself.
      cameraView.cameraListener = this@CameraKitProxy
      cameraView.permissionsListener = this@CameraKitProxy
    }
  }

  override fun show() {
    cameraView.visibility = View.VISIBLE
    // The view is made visible before the camera resumes, and hide pauses it before hiding it
    // again.
    onResume()
  }

  override fun hide() {
    onPause()
    cameraView.visibility = View.GONE
  }

  override fun captureImage(size: Int): Single<Bitmap> = Single.create { emitter ->
    try {
      // The callback decodes the captured bytes into a bitmap and scales it with the resize
      // extension before emitting it.
      cameraView.captureImage(CameraKitView.ImageCallback { _, picture ->
        val bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.size)
        val compressed = bitmap.resize(size)
        emitter.onSuccess(compressed)
      })
    } catch (throwable: Throwable) {
      emitter.onError(throwable)
    }
  }

  /**
   * From camera kit listener
   */

  override fun onOpened() {
    Log.d("Camera", "Camera opened")
    // The spinner stays visible until the camera reports that it has opened.
    cameraLoadingView.visibility = View.GONE
  }

  override fun onClosed() {

  }

  /**
   * From Permission Listener
   */

  override fun onPermissionsSuccess() {
    BodyAnimation.EXCITEMENT.play()
  }

  override fun onPermissionsFailure() {
    // The toast and the permission request touch the UI, so both run on the main thread.
    activity.runOnUiThread {
      if (permissionRequestCounter >= 3) {
        Toast.makeText(activity, "You need to enable camera permissions", Toast.LENGTH_SHORT).show()
        activity.finish()
      } else {
        cameraView.requestPermissions(activity)
        ++permissionRequestCounter
        BodyAnimation.DISAPPROVING.play()
      }
    }
  }

  /**
   * From activity
   */

  override fun onStart() {
    // The host activity must forward each of these lifecycle calls, because CameraKitView starts,
    // resumes, pauses and stops only through them.
    cameraView.onStart()
  }

  override fun onCreate() {

  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    cameraView.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun onResume() {
    cameraView.onResume()
  }

  override fun onPause() {
    cameraView.onPause()
  }

  override fun onStop() {
    cameraView.onStop()
  }

  override fun onDestroy() {

  }
}
