/*
 * A sticky foreground service whose onCreate builds Moko in a fixed order: the notification
 * channel and first notice, the Unity player registered with App, the overlay hosting it, the
 * MokoController over both, then BootService, whose reactions run on the main thread against that
 * controller. Notification, shake, step and broadcast listeners come next, and
 * MokoInitializedEvent is emitted last. onDestroy releases these, ending with the controllers and
 * the foreground state. A main-looper handler carries the one-hour pause, and isExiting keeps a
 * late notification build from putting the service back in the foreground.
 */
package com.torvavo.moko.android.service

import android.app.Activity
import android.app.Notification
import android.app.Service
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.os.IBinder
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.MokoEvents
import com.torvavo.moko.android.App
import com.torvavo.moko.android.service.events.MokoInitializedEvent
import com.torvavo.moko.android.service.events.MokoVisibilityEvent
import com.torvavo.moko.android.service.moko.overlay.OverlayController
import com.torvavo.moko.android.service.notifications.NotificationDispatcher
import com.torvavo.moko.android.service.notifications.channels.ServiceNotification
import com.torvavo.moko.android.service.steps.StepCounter
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.guestures.ShakeSensor
import com.torvavo.moko.user.user as currentUser
import com.torvavo.moko.userUpdates
import com.unity3d.player.UnityPlayer
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The foreground service that keeps Moko on screen over other apps. It owns the Unity player, the
 * overlay windows, the MokoController and the reaction engine (BootService), and the shake, step and
 * notification-action listeners. Activities bind to it and reach Moko through LocalBinder.
 */
class MainService : Service() {

    companion object {
        private const val TAG = "MainService"
        private const val NotificationId = 1003 // 1000-1002 are the push, low-stat and quest notices

        /**
         * Broadcast actions the service handles through notificationActionsReceiver, registered in
         * onCreate.
         */
        const val ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE"
        const val ACTION_PAUSE_HOUR = "ACTION_PAUSE_HOUR"
        const val ACTION_TOGGLE_VISIBILITY = "ACTION_TOGGLE_VISIBILITY"
        const val ACTION_GOOGLE_REVIEW = "ACTION_GOOGLE_REVIEW"
    }

    inner class LocalBinder : Binder() {
        val service: MainService
            @JvmName("service") get() = this@MainService

        fun getService(): MainService = this@MainService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val disposables = CompositeDisposable()

    /**
     * All set in onCreate; reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var unityPlayer: UnityPlayer
    private lateinit var overlayController: OverlayController
    private lateinit var mokoController: MokoController
    private lateinit var bootService: BootService
    private lateinit var notificationDispatcher: NotificationDispatcher
    private lateinit var stepCounter: StepCounter
    private val shakeSensor = ShakeSensor()
    /**
     * Set only by the stop action and never reset; updateNotification checks it before calling
     * startForeground.
     */
    private var isExiting = false
    /**
     * The one notification build in flight, disposed when a newer one starts.
     */
    private var notificationDisposable: Disposable? = null

    /**
     * Renamed for the same reason as LocalBinder.service, since getMoko() already takes the plain
     * getter name.
     */
    val moko: MokoController
        @JvmName("moko") get() = mokoController

    fun getMoko(): MokoController = mokoController

    /**
     * Shows Moko again at the end of "Hide for 1h".
     */
    private val showAfterPause = Runnable { mokoController.show() }

    private val notificationActionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_TOGGLE_VISIBILITY -> {
                    // A manual toggle cancels a pending re-show, so the paused hour does not later
                    // undo the user's choice.
                    handler.removeCallbacks(showAfterPause)
                    toggleMoko()
                }
                ACTION_PAUSE_HOUR -> {
                    // Removing first means a second Pause restarts the hour instead of queuing a
                    // second re-show.
                    handler.removeCallbacks(showAfterPause)
                    if (mokoController.isVisible()) mokoController.hide()
                    handler.postDelayed(showAfterPause, TimeUnit.HOURS.toMillis(1))
                }
                ACTION_STOP_SERVICE -> {
                    // Set before stopping so a notification build that finishes afterwards does
                    // not restart the foreground state.
                    isExiting = true
                    handler.removeCallbacks(showAfterPause)
                    if (mokoController.isVisible()) mokoController.hide()
                    stopForeground(true)
                    stopSelf()
                }
                ACTION_GOOGLE_REVIEW -> openStoreListing()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")

        ServiceNotification.SetupNotificationChannel(this)
        // Asynchronous: the service enters the foreground only when the built notification
        // arrives.
        updateNotification()

        unityPlayer = UnityPlayer(this)
        (application as App).registerUnityPlayer(unityPlayer)
        overlayController = OverlayController(this, unityPlayer)

        mokoController = MokoController(this, unityPlayer, overlayController)
        // Created only after the overlay it needs; BootService's reactions run against this
        // controller below.
        mokoController.onCreate()

        bootService = BootService(this)
        bootService.start()
        bootService.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it.runOn(mokoController) }, { Crashlytics.logException(it) })
            .addTo(disposables)

        notificationDispatcher = NotificationDispatcher(this)
        notificationDispatcher.register()

        registerShakeSensor()

        stepCounter = StepCounter(this)
        stepCounter.register()

        registerReceiver(notificationActionsReceiver, IntentFilter().apply {
            addAction(ACTION_TOGGLE_VISIBILITY)
            addAction(ACTION_PAUSE_HOUR)
            addAction(ACTION_STOP_SERVICE)
            addAction(ACTION_GOOGLE_REVIEW)
        })

        // The notification's title and Show/Hide label follow Moko's mood and visibility.
        MokoEvents().observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (it is MokoVisibilityEvent) updateNotification()
        }.addTo(disposables)
        userUpdates.onMainThread { updateNotification() }.addTo(disposables)

        // Emitted after every component and listener is ready, so listeners can use Moko.
        MokoEvents.emit(MokoInitializedEvent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        updateNotification()
        // START_STICKY has the system recreate the service after killing it, possibly with a null
        // intent, which is ignored here.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        mokoController.trimMemory()
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        handler.removeCallbacks(showAfterPause)
        // Stops the subscriptions before the components they drive are torn down below.
        disposables.clear()
        notificationDisposable?.dispose()

        unregisterReceiver(notificationActionsReceiver)
        stepCounter.unregister()
        (getSystemService(Context.SENSOR_SERVICE) as SensorManager?)?.unregisterListener(shakeSensor)
        notificationDispatcher.unregister()
        bootService.stop()

        mokoController.onDestroy()
        mokoController.kill()
        overlayController.onDestroy()
        // Drops the reference to the activity so the service does not keep it after its end.
        overlayController.permissionsActivity = null

        stopForeground(true)
        super.onDestroy()
    }

    /**
     * The activity on screen (or null when it goes) asks for permissions the overlay needs, e.g. the
     * microphone for a long press.
     */
    fun attachActivityForPermissions(activity: Activity?) {
        // Replaces any earlier activity; null detaches it.
        overlayController.permissionsActivity = activity
    }

    private fun toggleMoko() {
        if (mokoController.isVisible()) mokoController.hide() else mokoController.show()
    }

    private fun registerShakeSensor() {
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(shakeSensor, it, SensorManager.SENSOR_DELAY_UI)
        }

        // A shake shows or hides Moko only when the user summons her by shaking. (A Context has a
        // user of its own, hence the import alias.)
        shakeSensor.observe()
            .flatMapMaybe { currentUser.filter { it.preferences.summonByShake } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ toggleMoko() }, { Crashlytics.logException(it) })
            .addTo(disposables)
    }

    /**
     * Builds the notification off the main thread (it may wait for the user). None is posted while
     * the user cannot be loaded; the next user update posts it.
     */
    private fun updateNotification() {
        // Dropping the previous build keeps a stale notification from being posted after a newer
        // one.
        notificationDisposable?.dispose()
        // If the callable returns null, the Maybe completes empty and nothing is posted.
        notificationDisposable = Maybe.fromCallable<Notification> { ServiceNotification.notification(this) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (!isExiting) startForeground(NotificationId, it) }, { Crashlytics.logException(it) })
    }

    private fun openStoreListing() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without an app for market links, the same listing opens over https.
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
