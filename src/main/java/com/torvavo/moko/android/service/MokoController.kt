/*
 * Controls a character drawn by a Unity player. show() makes the player visible, runs setup
 * through MokoUnityHandler and plays an entrance; hide() plays an exit, then uses timed
 * main-thread callbacks to shrink, hide and stop the player. Both paths share the handler, the
 * isPreparingVisibility guard and the disposables set, which holds the subscriptions started
 * during show and is cleared by hide. onCreate must run before HideMoko commands reach hide, and
 * onDestroy drops that subscription. Companion helpers read, apply and save the character scale
 * through LocalStorage and Unity messages.
 */
package com.torvavo.moko.android.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.MokoEvents
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.components.room.MokoWear
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.android.service.events.MokoScaleUpdated
import com.torvavo.moko.android.service.events.MokoSnapshotTakenEvent
import com.torvavo.moko.android.service.events.MokoVisibilityEvent
import com.torvavo.moko.android.service.moko.MokoAnimationPresets
import com.torvavo.moko.android.service.moko.MokoIdleExpressions
import com.torvavo.moko.android.service.moko.MokoIdleStats
import com.torvavo.moko.android.service.moko.MokoUnityHandler
import com.torvavo.moko.android.service.moko.overlay.OverlayController
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.AnimationSet
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.MotionAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.animation.face.FaceExpression
import com.torvavo.moko.components.animation.face.FaceExpressionController
import com.torvavo.moko.components.animation.hair.HairBlendMono
import com.torvavo.moko.components.animation.hair.HairBlendShape
import com.torvavo.moko.components.animation.hair.HairController
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.flat
import com.torvavo.moko.extension.isScreenActive
import com.torvavo.moko.extension.moveTo
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.user.User
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.user
import com.unity3d.player.UnityPlayer
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeoutException

class MokoController(
    private val context: Context,
    private val unityPlayer: UnityPlayer,
    private val overlayController: OverlayController
) {


    companion object {
        /**
         * A missing value falls back to "1.0" and an unparsable one such as "abc" gives 1.0, while
         * a stored "1.25" gives 1.25.
         */
        fun getSizeFromStorage(context: Context): Double {
            val stored = LocalStorage[context, "mokoSize"] ?: "1.0"
            return try {
                stored.toDouble()
            } catch (e: NumberFormatException) {
                1.0
            }
        }

        fun isSleepyTime(): Boolean {
            // True for local hours 0 through 6 inclusive, so 06:59 counts and 07:00 does not.
            return Clock.nowLocal().hourOfDay in 0..6
        }

        fun setSize(scale: Double) {
            // Sends a JSON payload to the Unity object "Girl"; a scale of 1.5 produces { "scale":
            // 1.5 }.
            UnityPlayer.UnitySendMessage("Girl", "Transform", "{ \"scale\": $scale }")
        }

        /**
         * Applies the scale, stores it only when save is true, and emits MokoScaleUpdated in
         * either case.
         */
        fun setSize(context: Context, scale: Double, save: Boolean) {
            setSize(scale)

            if (save) {
                LocalStorage.store(context, "mokoSize", scale.toString())
            }
            MokoEvents.emit(MokoScaleUpdated(scale))
        }
    }

    /**
     * Set once the Unity setup in show() completes; trimMemory forwards low-memory notices only
     * after that.
     */
    private var unityInitialized = false
    /**
     * True from the start of show() until playEntrance or hide() resets it, so a repeated show()
     * in between returns early.
     */
    private var isPreparingVisibility = false

    /**
     * Runs the delayed hide steps on the main thread; show() empties its queue to cancel any that
     * are still pending.
     */
    private val handler = Handler(context.mainLooper)

    /**
     * Holds the subscriptions of one visible session (Unity startup, wear updates); hide() clears
     * them.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the command subscription from onCreate until onDestroy.
     */
    private val ondestroyDisposable = CompositeDisposable()

    private val idleController = MokoIdleExpressions(this)
    private val idleStats = MokoIdleStats(this)

    /**
     * Copies the Unity surface into a bitmap the size of the player view, passes it to fn and
     * emits MokoSnapshotTakenEvent; below Android O, or when the copy fails, fn is never called.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun <T> snapshot(fn: (Bitmap) -> T) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val view = unityPlayer.view
            // The surface view Unity renders into is only reachable through its private field
            val mUnitySurfaceViewField = UnityPlayer::class.java.getDeclaredField("u")
            mUnitySurfaceViewField.isAccessible = true
            val mUnitySurfaceView = mUnitySurfaceViewField[unityPlayer] as SurfaceView


            val bitmap: Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888, true)

            val locationOfViewInWindow = IntArray(2)
            // The source rectangle starts at the view's window position, e.g. a 1080x600 view at
            // (0, 200) copies the region from 0,200 to 1080,800.
            view.getLocationInWindow(locationOfViewInWindow)

            // The result arrives on a Handler bound to the calling thread's looper, so snapshot
            // must be called from a thread that has one.
            PixelCopy.request(
                mUnitySurfaceView, Rect(
                    locationOfViewInWindow[0], locationOfViewInWindow[1],
                    locationOfViewInWindow[0] + view.width,
                    locationOfViewInWindow[1] + view.height
                ), bitmap, { copyResult ->

                    if (copyResult == PixelCopy.SUCCESS) {
                        fn(bitmap)
                        MokoEvents.emit(MokoSnapshotTakenEvent)
                    }
                }, Handler()
            )
        }
    }

    private fun applySize(context: Context) {
        // Restores the stored scale, which defaults to 1.0.
        setSize(getSizeFromStorage(context))
    }

    private fun setupStateAtInit(user: User) {
        HairController.lengthFor(user).play()
    }

    private fun resumeSetup(user: User) {
        // Resets hair and face to a baseline before applying the user's face expression state.
        HairController.messyMorningHair().play()
        FaceExpression.Zeros.play()
        FaceExpressionController.ofUser(user)

        // The wear subscription goes into disposables so that hide() ends it.
        MokoWear.Wear(user, context).addTo(disposables)
    }

    fun trimMemory() {
        // The player may not have started yet, so low-memory notices are passed on only after the
        // first completed show().
        if (unityInitialized)
            unityPlayer.lowMemory()
    }

    private fun wearPajamas(value: Boolean) {
        Logger.i("Pajams called($value)")

        if (value)
            // The pajama item goes into slot 7; turning pajamas off sends the literal "null" names
            // for that slot.
            MokoWear.TryWear(MokoWear.UnityWearable(7, "Pajamas", "Pajamas"))
        else
            MokoWear.TryWear(MokoWear.UnityWearable(7, "null", "null"))

        // While pajamas are on, these four children are hidden; they are shown again when pajamas
        // come off.
        setVisibility("Shoes", !value)
        setVisibility("Shirt", !value)
        setVisibility("Trousers", !value)
        setVisibility("Hat", !value)

        if (value)
            HairBlendMono(HairBlendShape.Organized, 100)
        else
            HairBlendMono(HairBlendShape.Organized, 0)

        isWearingPajamas = value
    }

    private var isWearingPajamas = false

    /**
     * Shows or hides a named child of the Unity object "GirlObj" through ShowChild or HideChild
     * messages.
     */
    private fun setVisibility(objectName: String, visible: Boolean) {
        if (visible) {
            UnityPlayer.UnitySendMessage("GirlObj", "ShowChild", objectName)
        } else {
            UnityPlayer.UnitySendMessage("GirlObj", "HideChild", objectName)
        }
    }

    @Suppress("DEPRECATION")
    fun hide() {
        // The view stays visible for 1500 ms after this while the exit animation plays.
        MokoAnimationPresets.exitAnimation().play()

        idleStats.stop()
        idleController.stop()
        // Disposes the session subscriptions from show(), including the one returned by
        // MokoUnityHandler.showPlayer.
        disposables.clear()
        // Resetting the guard means a show() interrupted by hide() does not block later calls to
        // show().
        isPreparingVisibility = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                VibrationEffect.createOneShot(
                    25,
                    60
                )
            )
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(10)
        }

        // At 1500 ms the player is scaled to zero and set GONE, and 500 ms later (2000 ms in
        // total) it is paused and stopped; a show() in between removes these callbacks.
        handler.postDelayed({
            unityPlayer.scaleX = 0.0f
            unityPlayer.scaleY = 0.0f
            unityPlayer.visibility = View.GONE

            handler.postDelayed({
                unityPlayer.pause()
                unityPlayer.stop()
                System.gc()
            }, 500)

        }, 1500)

        // Emitted at once, before the delayed steps have removed the view.
        MokoEvents.emit(MokoVisibilityEvent(isVisible = false))
    }

    @Suppress("DEPRECATION")
    fun show(animation: MokoAnimation? = null) {
        // Runs from the final setup callback: it clears the preparing guard, announces the
        // appearance and starts the entrance motion.
        fun playEntrance() {
            isPreparingVisibility = false


            BootService.actionsStore.offer(MokoAppearedAction)
            MokoEvents.emit(MokoVisibilityEvent(isVisible = true))

            AnimationSet.of(MotionAnimation("AppearFromRight")).start()

            run {
                // A stored game_over_success flag replaces the normal entrance with a sad greeting
                // whose action raises HAPPINESS by 0.05; purging the key makes it appear only
                // once.
                if (LocalStorage[context, "game_over_success"] != null) {
                    BootService.presentationEmitter.onNext(
                        PresentableExpression(Say(
                            text = "I missed you... \uD83D\uDE2D",
                            action = SayAction(
                                title = "SORRY, MOKO",
                                effect = {
                                    Command.userMutationQueue.emit(
                                        CharacterMutationEvent(CharacterType.HAPPINESS, 0.05)
                                    )
                                }),
                        ), MokoAnimation(BodyAnimation.SAD_GOODBYE, FaceAnimation.Unsatisfied).asChain, true)
                    )

                    LocalStorage.purge(context, "game_over_success")
                } else {
                    // Otherwise the animation passed to show() is played, with the user's entrance
                    // preset as the fallback when it is null.
                    animation.orElse { MokoAnimationPresets.entranceAnimationFrom(blockingUser) }.play()
                }
            }


        }

        // The rest of show() runs only when flat() of the interactive state is true, so on a
        // non-interactive screen the player stays as it is.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        if ((powerManager?.isInteractive).flat()) {

            // The two checks keep show() from restarting a player that is already visible or is
            // still being prepared.
            if (unityPlayer.visibility == View.VISIBLE) {
                Log.i("MokoController", "Moko is already visible")
                return
            } else if (isPreparingVisibility) {
                return
            }

            // Drops pending hide steps so they cannot hide or stop the player after this show
            // begins.
            handler.removeCallbacksAndMessages(null)
            isPreparingVisibility = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                    VibrationEffect.createOneShot(
                        30,
                        60
                    )
                )
            } else {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(20)
            }

            // If blockingUser times out, user.blockingGet() is used instead.
            val user = try {
                blockingUser
            } catch (e: TimeoutException) {
                user.blockingGet()
            }

            // The first block applies the hair length and the stored scale. The second marks Unity
            // as initialized, resets the look, plays the entrance and starts the idle stats and
            // expressions that hide() stops.
            val disposeObservable = MokoUnityHandler.showPlayer(unityPlayer, {
                setupStateAtInit(user)
                applySize(context)
            }) {
                unityInitialized = true
                resumeSetup(user)
                playEntrance()

                idleStats.start()
                idleController.start()
            }

            // Moved into disposables so that hide() can cancel the startup.
            disposeObservable.moveTo(disposables)
        }
    }

    fun isScreenActive(): Boolean {
        return context.isScreenActive()
    }

    fun isVisible(): Boolean {
        return unityPlayer.visibility == View.VISIBLE
    }

    fun kill() {
        // Tears the player down at once, without the exit animation, delays or visibility event
        // that hide() uses.
        unityPlayer.windowFocusChanged(false)

        unityPlayer.pause()

        // Failures while stopping the player are ignored
        try {
            unityPlayer.stop()
        } catch (ignore: Exception) {
        }

        unityPlayer.visibility = View.GONE

        System.gc()
    }

    fun onCreate() {
        // Only HideMoko is acted on; other commands are ignored.
        val disposable = MokoCommands().subscribe { mokocommand ->
            when (mokocommand) {
                is HideMoko -> hide()
                else -> {

                }
            }
        }
        disposable.addTo(ondestroyDisposable)
    }

    fun onDestroy() {
        // clear() rather than dispose() leaves the set usable if onCreate runs again.
        ondestroyDisposable.clear()
    }

    fun say(message: Say) {
        overlayController.showChatPopup(message)
    }

    fun say(presentable: PresentableExpression) {
        // Either part may be null; the chat popup is shown before the animation starts.
        presentable.say?.let { say(it) }
        presentable.animation?.play()
    }
}
