/*
 * Creates two overlay windows when the controller is built and keeps them in the window manager
 * until onDestroy. One is a wrap-content window holding the shared UnityPlayer; the other is a
 * full-width popup at the top, filled by ChatPopupController. Touches on the player go through
 * onPlayerTouch, which feeds a GestureDetector for taps and long presses and tracks drags itself.
 * The two share the down position and isDragging. Recording status from VoiceChat shows the
 * listening indicator and switches whether the popup takes touches. onDestroy disposes the
 * subscriptions before it removes both windows.
 */
package com.torvavo.moko.android.service.moko.overlay

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.RelativeLayout
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.UnityReceiver
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.chat.voice.VoiceChat
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.databinding.OverlayV2Binding
import com.torvavo.moko.databinding.UnityBinding
import com.torvavo.moko.extension.addTo
import com.unity3d.player.UnityPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.abs

/**
 * The overlay windows over other apps: one holds the Unity player (Moko herself), the other the chat
 * popup. A tap on Moko offers OnMokoTapAction, a drag moves her window and offers MokoLanded when it
 * ends, and a long press records a voice message until the finger is lifted.
 */
class OverlayController(private val context: Context, private val unityPlayer: UnityPlayer) {

    /**
     * Size of the player view in dp; dp() turns these into pixels for the view's layout and for
     * the window's starting position.
     */
    companion object {
        private const val PlayerWidthDp = 160f
        private const val PlayerHeightDp = 280f
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val inflater = LayoutInflater.from(context)
    private val disposables = CompositeDisposable()

    private val playerBinding = UnityBinding.inflate(inflater)
    private val popupBinding = OverlayV2Binding.inflate(inflater)
    private val chatPopupController = ChatPopupController(popupBinding.messageHolder)

    val voiceChat = VoiceChat(context)

    /**
     * The activity on screen, if any, asks for the microphone permission on the service's behalf.
     */
    var permissionsActivity: Activity? = null

    /**
     * From Android O on, windows drawn over other apps need TYPE_APPLICATION_OVERLAY; older
     * versions use TYPE_PHONE.
     */
    private val windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    else
        @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE

    // The player window wraps the player, so it shrinks to nothing while Moko is gone.
    private val playerParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        windowType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT
    ).apply {
        // The window starts at the right edge, centred vertically. Example: at 1080x2160 px and
        // density 2.625, dp(160)=420 and dp(280)=735, so x=660 and y=(2160-735)/2=712.
        gravity = Gravity.TOP or Gravity.START
        val metrics = context.resources.displayMetrics
        x = metrics.widthPixels - dp(PlayerWidthDp)
        y = (metrics.heightPixels - dp(PlayerHeightDp)) / 2
    }

    // The popup takes touches only while a message is shown.
    private val popupParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        windowType,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        // The popup spans the screen width. With FLAG_NOT_TOUCH_MODAL, touches outside its bounds
        // still reach the windows behind it, even while it is touchable.
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    }

    /**
     * Finger position in raw screen coordinates and window position at ACTION_DOWN; every drag
     * step is measured from these, not from the previous move.
     */
    private var downRawX = 0f
    private var downRawY = 0f
    private var downX = 0
    private var downY = 0
    private var isDragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true from onDown keeps the detector following the gesture, which its tap and
        // long-press callbacks depend on.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            UnityReceiver.onMokoTap()
            return true
        }

        // A long press after a drag has started is ignored, so moving Moko never starts a
        // recording.
        override fun onLongPress(e: MotionEvent) {
            if (!isDragging) startListening()
        }
    })

    init {
        // Moko stays off screen until MokoController.show.
        unityPlayer.visibility = View.GONE
        playerBinding.root.addView(unityPlayer, RelativeLayout.LayoutParams(dp(PlayerWidthDp), dp(PlayerHeightDp)))
        unityPlayer.setOnTouchListener { _, event -> onPlayerTouch(event) }

        // Every popup part starts hidden; ChatPopupController and the status subscription below
        // reveal them.
        popupBinding.messageHolder.visibility = View.GONE
        popupBinding.giphy.visibility = View.GONE
        popupBinding.attribution.visibility = View.GONE
        popupBinding.networkLoading.visibility = View.GONE
        popupBinding.voiceListening.visibility = View.GONE
        popupBinding.fingerprint.visibility = View.GONE

        // Status changes are handled on the main thread because they touch views and window flags.
        // The popup stays touchable while recording or while a message is shown.
        voiceChat.voiceRecordingStatus.observeOn(AndroidSchedulers.mainThread()).subscribe { listening ->
            popupBinding.voiceListening.visibility = if (listening) View.VISIBLE else View.GONE
            setPopupTouchable(listening || chatPopupController.isShowing)
        }.addTo(disposables)

        windowManager.addView(playerBinding.root, playerParams)
        windowManager.addView(popupBinding.root, popupParams)
    }

    /**
     * Converts dp to pixels with the current display density and truncates the result: 160 dp at
     * density 2.625 gives 420.
     */
    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    private fun onPlayerTouch(event: MotionEvent): Boolean {
        // Every event goes to the detector first, so taps and long presses are seen alongside the
        // drag tracking below. Returning true keeps the whole gesture on this listener.
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downX = playerParams.x
                downY = playerParams.y
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // A drag starts only once either axis passes the slop, and never while recording,
                // so a finger held down for voice can drift without moving the window. Example:
                // with a slop of 24 and dx of 30, the drag starts.
                if (!isDragging && !voiceChat.isListening && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                    isDragging = true
                }
                if (isDragging) {
                    // New position is the position at down plus the total finger travel. Raw
                    // coordinates are used because the window, and with it the view-relative
                    // coordinates, moves under the finger.
                    playerParams.x = downX + dx.toInt()
                    playerParams.y = downY + dy.toInt()
                    windowManager.updateViewLayout(playerBinding.root, playerParams)
                }
            }
            // Cancel is handled like a lift, so neither a drag nor a recording stays open.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    UnityReceiver.onMokoLanded()
                }
                if (voiceChat.isListening) stopListening()
            }
        }
        return true
    }

    private fun startListening() {
        // Without the microphone permission nothing is recorded. The request is made only when the
        // on-screen activity is a MainActivity; otherwise the long press does nothing.
        if (!VoiceChat.hasPermissions(context)) {
            (permissionsActivity as? MainActivity)?.let { VoiceChat.requestPermissions(it) }
            return
        }
        voiceChat.startListening()
    }

    private fun stopListening() {
        // The loading indicator shows from the moment recording stops until the stop result
        // succeeds or fails; failures are only logged.
        popupBinding.networkLoading.visibility = View.VISIBLE
        voiceChat.stopListening()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                popupBinding.networkLoading.visibility = View.GONE
            }, {
                popupBinding.networkLoading.visibility = View.GONE
                Crashlytics.logException(it)
            }).addTo(disposables)
    }

    /**
     * Only the FLAG_NOT_TOUCHABLE bit is cleared or set, so the popup's other flags are kept.
     */
    private fun setPopupTouchable(touchable: Boolean) {
        popupParams.flags = if (touchable)
            popupParams.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        else
            popupParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        // updateViewLayout fails for a view that is not attached to the window manager. Before the
        // window is added or after it is removed, only the stored params change.
        if (popupBinding.root.isAttachedToWindow) windowManager.updateViewLayout(popupBinding.root, popupParams)
    }

    fun showChatPopup(say: Say) {
        // The popup becomes touchable once the message is ready and stops taking touches when it
        // hides.
        chatPopupController.showMessage(say, readyToShow = { setPopupTouchable(true) }, hidden = { setPopupTouchable(false) })
    }

    fun onDestroy() {
        // Subscriptions are cleared first, so no status or stop callback touches the views being
        // removed.
        disposables.clear()
        chatPopupController.forceHide()
        if (voiceChat.isListening) voiceChat.stopListening()
        voiceChat.release()
        windowManager.removeView(playerBinding.root)
        windowManager.removeView(popupBinding.root)
        // Detaches the UnityPlayer from this layout, leaving it without a parent.
        playerBinding.root.removeView(unityPlayer)
    }
}
