/*
 * Captures the activity window as a bitmap, optionally layers a snapshot from the service on top
 * of it, and writes the result as a PNG into the app cache. It then offers that file to other apps
 * through a FileProvider URI and an ACTION_SEND intent. share drives the flow: it swaps the cancel
 * icon for a spinner, and shareInvoker captures the screen and passes the bitmap to handleBitmap.
 * handleBitmap either merges and shares, or falls back to sharing the plain screenshot through
 * shareBitmap. Capture and snapshot can finish in callbacks, so the spinner is reset in whichever
 * callback starts the share.
 */
package com.torvavo.moko.android.components.quest.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.MotionAnimation

import java.io.File
import java.io.FileOutputStream

object ScreenshotCapture {

    /**
     * Returns the same activity straight away, and the share intent is started later from a
     * capture or snapshot callback rather than before this returns.
     */
    fun share(activity: AppCompatActivity, service: MainService?, cancelView: View): AppCompatActivity {
        EventsTracker.logEvent(activity, AnalyticsEventType.QUEST_RESULT_SHARED)
        // Writes the bitmap and returns its content URI; the lazy block is forced at once by the
        // trailing uri, so each call writes a new file.
        val saveImage = { bm: Bitmap ->
            val path = File(activity.cacheDir, "images")
            val uri by lazy {
                path.mkdirs()
                // The millisecond timestamp gives each share its own name; two saves in the same
                // millisecond would write to one file.
                val file = File(path, "Moko_${Clock.nowLocal().millis}.png")
                val out = FileOutputStream(file)
                // PNG is lossless, so the quality value 90 does not change the output.
                bm.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
                out.close()
                // The authority string has to match a FileProvider declared in the app manifest
                // for the URI to be built.
                FileProvider.getUriForFile(activity, "com.torvavo.moko.fileprovider", file)
            }
            uri
        }
        // Captures the whole root view and passes it to fn, using PixelCopy on API 26 and above
        // and the drawing cache on older versions.
        val shareInvoker = { fn: (Bitmap) -> Unit ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val window = activity.window
                val view = window.decorView
                val screenShot = Bitmap.createBitmap(view.rootView.width, view.rootView.height,
                        Bitmap.Config.ARGB_8888)
                val locationOfViewInWindow = IntArray(2)
                view.rootView.getLocationInWindow(locationOfViewInWindow)
                // The rect runs from the root view's window position to that position plus its
                // size; for example, a 1080x1920 root at (0,0) gives Rect(0,0,1080,1920).
                val rectToCapture = Rect(locationOfViewInWindow[0], locationOfViewInWindow[1], locationOfViewInWindow[0] + view.rootView.width,
                        locationOfViewInWindow[1] + view.rootView.height)
                // Only PixelCopy.SUCCESS calls fn; any other result restores the cancel icon and
                // shows an error toast. Handler() binds the callback to the looper of the calling
                // thread.
                PixelCopy.request(activity.window, rectToCapture, screenShot, { copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        fn(screenShot)
                    } else {
                        cancelView.findViewById<ImageView>(R.id.cancel_view_icon)?.visibility = View.VISIBLE
                        cancelView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                        Toast.makeText(activity, "Oh, an error happened. Try again?", Toast.LENGTH_SHORT).show()
                    }
                }, Handler())
            } else {
                val window = activity.window
                val view = window.decorView
                view.rootView.isDrawingCacheEnabled = true
                // apply runs after createBitmap returns, so the drawing cache is switched off only
                // once the bitmap has been made.
                fn(Bitmap.createBitmap(view.rootView.drawingCache).apply { view.rootView.isDrawingCacheEnabled = false })
            }
        }

        // Paints bm over bm2 at the top-left corner and returns bm2 itself, changed in place; a
        // null bm returns bm2 unchanged.
        val mergeBitmaps = { bm: Bitmap?, bm2: Bitmap ->
            if (bm == null) {
                bm2
            } else {
                val canvas = Canvas(bm2)
                // Drawing bm2 onto its own canvas with an identity matrix leaves its pixels as
                // they were before the overlay.
                canvas.drawBitmap(bm2, Matrix(), null)
                canvas.drawBitmap(bm, 0.0f, 0.0f, null)
                bm2
            }
        }

        // Show the loading spinner in place of the cancel icon while the screenshot is prepared
        cancelView.findViewById<ImageView>(R.id.cancel_view_icon)?.visibility = View.GONE
        cancelView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.VISIBLE
        // Shares the screenshot without an overlay; this is used when there is no service or when
        // the snapshot request throws.
        val shareBitmap = { bitmap: Bitmap ->
            val uri = saveImage(bitmap)
            MotionAnimation("DisappearToRight").play()
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/png"
            activity.startActivity(intent)
            cancelView.findViewById<ImageView>(R.id.cancel_view_icon)?.visibility = View.VISIBLE
            cancelView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        }

        // With a service, the snapshot is requested and the share happens in its callback; a null
        // bitmap only shows the error toast.
        val handleBitmap = { bitmap: Bitmap? ->
            if (bitmap != null && service != null) {
                try {
                    service.getMoko().snapshot { snapshot ->
                        val mergedBitmap = mergeBitmaps(snapshot, bitmap)
                        val uri = saveImage(mergedBitmap)
                        MotionAnimation("DisappearToRight").play()
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.type = "image/png"
                        activity.startActivity(intent)
                        cancelView.findViewById<ImageView>(R.id.cancel_view_icon)?.visibility = View.VISIBLE
                        cancelView.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                    }
                } catch (e: Throwable) {
                    // Only a throw from the snapshot call itself reaches this point, and the
                    // screenshot is then shared without the overlay.
                    Crashlytics.log("[Screenshot] Could not snapshot Moko for Screenshot share")
                    shareBitmap(bitmap)
                }
            } else if (bitmap != null) {
                shareBitmap(bitmap)
            } else Toast.makeText(activity, "Oh, an error happened. Try again?", Toast.LENGTH_SHORT).show()
        }
        shareInvoker(handleBitmap)
        return activity
    }
}
