/*
 * Wraps a CameraX CameraView behind CameraProxy. The constructor hides the spinner and sets the
 * view to full-bleed image capture. onCreate checks the camera permission and either binds the
 * view to the activity's lifecycle or asks for the permission. The permission result either runs
 * onCreate again to bind or closes the activity. captureImage turns the captured ImageProxy into a
 * bitmap, closes the image, resizes and rotates the bitmap, and emits the result through a Single.
 */
package com.torvavo.moko.android.components.quest.photo.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.view.CameraView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.camerakit.CameraKitView
import com.torvavo.moko.BootService
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.executor
import com.torvavo.moko.extension.resize
import com.torvavo.moko.extension.rotate
import com.torvavo.moko.extension.toBitmap

import io.reactivex.Single

class CameraXProxy(
  private val activity: AppCompatActivity,
  val cameraView: CameraView,
  private val cameraLoadingView: ProgressBar
) : CameraProxy, CameraKitView.CameraListener, CameraKitView.PermissionsListener {

  /**
   * onRequestPermissionsResult compares against this code, so results for other requests are
   * ignored.
   */
  private val CAMERA_REQUEST = 443
  init {
    with(cameraLoadingView) {
      // The spinner is hidden at once, and nothing in this class shows it again.
      visibility = View.GONE
    }

    with(cameraView) {
      visibility = View.VISIBLE
      isPinchToZoomEnabled = false
      scaleType = CameraView.ScaleType.CENTER_CROP
      captureMode = CameraView.CaptureMode.IMAGE
    }
  }

  override fun show() {

  }

  override fun hide() {

  }

  private fun requestCameraPermissions() {
      ActivityCompat.requestPermissions(
        activity,
        arrayOf(Manifest.permission.CAMERA),
        CAMERA_REQUEST
      )
  }

  override fun captureImage(size: Int): Single<Bitmap> = Single.create { emitter ->
    cameraView.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
      override fun onCaptureSuccess(image: ImageProxy) {
        try {
          // YUV_420_888 frames go through the toBitmap extension. Any other format, or a missing
          // image, is decoded from the bytes of the first plane.
          val bitmap = if (image.image != null && image.image!!.format == ImageFormat.YUV_420_888) {
            image.image!!.toBitmap()
          } else {
            decodeBitmap(image)
          }

          // The image is closed only after the bitmap has been built from its data, and the error
          // path below closes it too.
          image.close()
          System.gc()

          val compressed = bitmap
            .resize(size + 200)
            .rotate(90f)!!

          emitter.onSuccess(compressed)
        } catch (e: Throwable) {
          image.close()
          emitter.onError(e)
        }
      }

      override fun onError(exception: ImageCaptureException) {
        emitter.onError(exception)
      }
    })
  }

  //USE THIS IF YOU WANT TO USE JPG FORMAT
  fun decodeBitmap(image: ImageProxy): Bitmap {
    return try {
      val buffer = image.planes[0].buffer
      // Rewinding moves the position back to zero, so remaining() covers the whole buffer and
      // every byte is copied.
      buffer.rewind()
      val bytes = ByteArray(buffer.remaining())
      buffer.get(bytes)
      BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (error: OutOfMemoryError) {
      // The user is told about the memory shortage before the error is thrown again to the caller.
      BootService.presentationEmitter.onNext(PresentableExpression.just("Not enough memory on the phone, try to close other apps? Sorry..."))
      throw error
    }
  }

  /**
   * From camera kit listener
   */

  override fun onOpened() {

  }

  override fun onClosed() {

  }

  /**
   * From Permission Listener
   */

  override fun onPermissionsSuccess() {

  }

  override fun onPermissionsFailure() {

  }

  /**
   * From activity
   */

  override fun onStart() {

  }

  override fun onCreate() {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
      != PackageManager.PERMISSION_GRANTED) {
      // The view is bound only while the permission is held, and the result handler runs onCreate
      // again once it is granted.
      requestCameraPermissions()
    } else {
      with(cameraView) {
        captureMode = CameraView.CaptureMode.IMAGE
        bindToLifecycle(activity)
      }
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (requestCode == CAMERA_REQUEST) {
      // An empty result array, as from a cancelled request, counts as a denial.
      if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        activity.runOnUiThread {
          Toast.makeText(activity, "Please enable camera permissions to continue", Toast.LENGTH_SHORT).show()
          activity.finish()
        }
      } else {
        onCreate()
      }
    }
  }

  /**
   * This and the other lifecycle hooks stay empty because, after bindToLifecycle, the view follows
   * the activity's lifecycle by itself.
   */
  override fun onResume() {

  }

  override fun onPause() {

  }

  override fun onStop() {

  }

  override fun onDestroy() {

  }
}
