/*
 * Hosts a camera preview where the user captures a photo, uploads it to Firebase storage and
 * returns its public URL to the caller as the activity result. A capture is allowed only while
 * blockingUser.dust is above zero; otherwise a message is emitted and a special-offer popup may be
 * shown. The CameraProxy is built in onCreate and receives every lifecycle callback, so it must
 * exist before onStart. Capture and upload subscriptions go into destroyDisposable, which
 * onDestroy disposes.
 */
package com.torvavo.moko.android.components.aicamera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.CameraView
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.executionContext
import com.torvavo.moko.android.components.popup.BottomPopup
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.components.quest.photo.camera.CameraProxy
import com.torvavo.moko.android.components.quest.photo.camera.CameraXProxy
import com.torvavo.moko.android.patch.setFullScreen
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.firebase.FirebaseStorageClient
import com.torvavo.moko.user.blockingUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class AiCameraActivity : AppCompatActivity() {

  /**
   * Created in onCreate from the bound views; each lifecycle override forwards to it.
   */
  private lateinit var cameraProxy: CameraProxy
  /**
   * Collects the capture and upload subscriptions so their callbacks stop once the activity is
   * destroyed.
   */
  private val destroyDisposable = CompositeDisposable()

  private lateinit var camerax: CameraView
  private lateinit var capturedPhotoView: ImageView
  private lateinit var cameraLoadingBar: ProgressBar
  private lateinit var caputreButton: CardView
  private lateinit var captureAnimation: LottieAnimationView
  private lateinit var captureIcon: ImageView
  private lateinit var statusText: TextView

  /**
   * Starts a capture when energy remains, or otherwise announces zero energy and may offer a
   * purchase.
   */
  private fun onCaptureClicked(view: View) {
    if (blockingUser.dust > 0) {
      captureAnimation.visibility = View.VISIBLE
      captureIcon.visibility = View.INVISIBLE
      // Swaps in a no-op listener so repeated taps cannot start a second capture while one is in
      // flight.
      caputreButton.setOnClickListener {}
      // A capture that takes longer than 8 seconds fails with a timeout and goes to
      // onImageCaptureError, which closes the activity.
      cameraProxy.captureImage(780)
          .timeout(8, TimeUnit.SECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(executionContext)
          .subscribe(this::onImageCaptured, this::onImageCaptureError)
          .addTo(destroyDisposable)
    } else {
      BootService.presentationEmitter.onNext(PresentableExpression.just("You have 0 energy!"))
      // Shows the offer at most once per five-hour window, keyed by a stored next-allowed time.
      // For example, at now = 1,000,000 ms it stores 19,000,000, and any call before then skips
      // the popup. The stored value defaults to 0, so the first call always shows it.
      fun Context.showSpecialOfferPopupIfPossible() {
        val sharedPrefs = getSharedPreferences("latching", Context.MODE_PRIVATE)
        val key = "SPECIAL_OFFER"
        val hoursToMillis = TimeUnit.HOURS.toMillis(5)
        val offers = sharedPrefs.getLong(key, 0)
        if (offers < Clock.now().millis) {
          sharedPrefs.edit()
              .putLong(key, Clock.now().millis + hoursToMillis)
              .apply()
          BottomPopup.addTo(
              supportFragmentManager,
              BottomPopupViews.SPECIAL_OFFER_CHECKOUT,
              container = R.id.page_container_view,
              title = "Special Offer"
          )
        }
      }
      applicationContext.showSpecialOfferPopupIfPossible()
    }
  }

  /**
   * Handles both capture and upload failures, and always finishes the activity after logging.
   */
  private fun onImageCaptureError(e: Throwable?) {
    BodyAnimation.DISAPPROVING.play()
    Toast.makeText(
        this,
        "Oh no, an error happened. Those developers, am I right?",
        Toast.LENGTH_LONG
    )
        .show()
    // A null error is replaced with a NullPointerException so logException always gets a non-null
    // throwable.
    Crashlytics.logException(e ?: NullPointerException("onImage result is null"))
    finish()
  }

  /**
   * Freezes the captured frame on screen, hides the live preview, then uploads the bitmap under
   * the current epoch-millis name.
   */
  private fun onImageCaptured(bitmap: Bitmap) {
    capturedPhotoView.setImageBitmap(bitmap)
    capturedPhotoView.visibility = View.VISIBLE
    cameraProxy.hide()
    setStatusText("Uploading...")
    FirebaseStorageClient.uploadToUserStorage(name = "${Clock.now().millis}", resized = bitmap)
        .subscribe { storageUploadResult, error ->
          captureAnimation.visibility = View.GONE
          captureIcon.visibility = View.VISIBLE
          // Success and error are checked independently; a result sets RESULT_OK with the URL
          // under DATA_URL and closes the activity.
          if (storageUploadResult != null) {
            val intent =
              Intent().apply {
                putExtra(DATA_URL, storageUploadResult.publicUrl)
              }
            setResult(RESULT_OK, intent)
            finish()
          }
          if (error != null) {
            onImageCaptureError(Exception("Could not upload photo", error))
          }
        }
        .addTo(destroyDisposable)
  }

  /**
   * Fades the text out over 800 ms and swaps it only in the end action, so the change happens
   * while it is invisible, then fades back in. runOnUiThread lets callers on any thread use it.
   */
  private fun setStatusText(text: String) = runOnUiThread {
    statusText.animate()
        .alpha(0f)
        .setDuration(800)
        .setInterpolator(AccelerateInterpolator())
        .withEndAction {
          with(statusText) {
            setText(text)
            animate()
                .alpha(1f)
                .setDuration(800)
                .setInterpolator(DecelerateInterpolator())
                .start()
          }
        }
        .start()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ai_camera_layout)
    camerax = findViewById(R.id.camerax)
    capturedPhotoView = findViewById(R.id.capture_photo)
    cameraLoadingBar = findViewById(R.id.camera_loading)
    caputreButton = findViewById(R.id.capture)
    captureAnimation = findViewById(R.id.ai_animation)
    captureIcon = findViewById(R.id.bolt_icon)
    statusText = findViewById(R.id.status_text)

    // The views must be bound first because the proxy takes camerax and the loading bar.
    cameraProxy = CameraXProxy(this, camerax, cameraLoadingBar)
    cameraProxy.onCreate()

    caputreButton.setOnClickListener(this::onCaptureClicked)

    // Limits playback to the 0.169 to 0.69 fraction of the animation's timeline.
    captureAnimation.setMinAndMaxProgress(0.169f, 0.69f)

    this.findViewById<TextView>(R.id.energy_left_value).run {
      // Read once at creation, so later changes to dust are not shown here.
      text = blockingUser.dust.toString()
    }

    // Obtain the FirebaseAnalytics instance.
    FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "AICamera", null)

    findViewById<View>(R.id.cancel_view).setOnClickListener {
      finish()
    }
    findViewById<View>(R.id.current_energy_view).setOnClickListener {
      BottomPopup.addTo(
          supportFragmentManager,
          BottomPopupViews.ENERGY_200_CHECKOUT,
          container = R.id.page_container_view,
          title = "Top-up energy"
      )
    }
  }

  override fun onDestroy() {
    // Disposing first keeps pending capture or upload callbacks from touching views after the
    // proxy is torn down.
    destroyDisposable.dispose()
    cameraProxy.onDestroy()
    super.onDestroy()
  }

  override fun onPause() {
    cameraProxy.onPause()
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    window.setFullScreen()
    cameraProxy.onResume()
  }

  override fun onStart() {
    super.onStart()
    cameraProxy.onStart()
  }

  override fun onStop() {
    super.onStop()
    cameraProxy.onStop()
  }

  companion object {
    /**
     * Equals RESULT_FIRST_USER, not the platform's Activity.RESULT_OK, so callers must compare
     * against this constant.
     */
    const val RESULT_OK = Activity.RESULT_FIRST_USER
    /**
     * Intent extra key that carries the uploaded photo's public URL.
     */
    const val DATA_URL = "DATA_URL"
  }
}
