/*
 * Runs the initialize step. It starts and binds MainService, then plays a queue of timed captions
 * in the subtitle, one handler post at a time. When "Waking up..." shows, it asks the bound
 * service to show Moko and offers MokoFirstAppear to BootService.actionsStore. Once the queue is
 * empty, exit() emits MokoInitializedEvent at most once. Visibility events and onResume retry
 * exit() after the queue has run out.
 */
package com.torvavo.moko.android.components.intro

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.MokoEvents
import com.torvavo.moko.R
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.MainService
import com.torvavo.moko.android.service.events.MokoEvent
import com.torvavo.moko.android.service.events.MokoVisibilityEvent
import com.torvavo.moko.components.actions.MokoFirstAppear
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.extension.ViewPatch
import com.torvavo.moko.extension.flat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject

class IntroInitializeFragment : ReactiveFragment(), ServiceConnection {
    var eventDispatcher: Subject<IntroEvent>? = null
    private var isMokoVisible = false
    /**
     * Guards exit(), which is reached from the end of the chain, from onResume and from visibility
     * events.
     */
    private var exited = false
    private var rootView: View? = null
    private var mainService: MainService? = null
    private var isBound = false
    /**
     * Each pair is a caption and the delay in ms before that caption appears. Items are popped
     * from the front as they are scheduled, so the size tracks progress. The full chain takes 5 *
     * 1500 + 3 * 1000 + 5 * 300 + 1250 + 1000 = 14250 ms.
     */
    private val sayings = mutableListOf(
        "Initializing deep learning network..." to 1500L,
        "Stacking multi-layer perceptrons..." to 1500L,
        "Starting bidirectional RNN..." to 1500L,
        "Connecting neural synapses..." to 1500L,
        "Connecting emotions to hardware..." to 1500L,
        "Success!" to 1000L,
        "Waking up..." to 1000L,
        "." to 1000L,
        ".." to 300L,
        "..." to 300L,
        "...." to 300L,
        "....." to 300L,
        "......" to 300L,
        "...... Hello?" to 1250L,
        "I'm Moko." to 1000L
    )

    private fun exit() {
        if (!exited) {
            // Visibility is checked on the bound service at the moment exit() runs. When Moko is
            // visible, the event is sent 1000 ms later.
            if ((mainService?.moko?.isVisible()).flat()) {
                handler.postDelayed(
                    {
                        eventDispatcher?.onNext(MokoInitializedEvent)
                    },
                    1000L
                )
            } else {
                // The flow still advances when Moko did not appear. The failure is only reported
                // to Crashlytics, tagged with the user id, and the user is told to restart.
                eventDispatcher?.onNext(MokoInitializedEvent)
                Crashlytics.logException(IllegalStateException("MokoInitializer - moko did not appear"))
                Crashlytics.setUserIdentifier(Authenticator.uid())
                context?.let { Toast.makeText(it, "Hmm.. If Moko has not appeared yet, try to restart the application?", Toast.LENGTH_LONG).show() }
            }
            // Set on the delayed path too, so a second call during the 1000 ms wait does nothing.
            exited = true
        }
    }

    /**
     * Each call posts one step: after interval ms it shows x, then pops and schedules the next
     * caption. Captions therefore chain one after another rather than being posted together.
     */
    private fun schedule(view: TextView, x: String, interval: Long) {
        handler.postDelayed(
            {
                with(ViewPatch) { view.flipTo(x) }
                // Moko shows up together with "Waking up..."
                if (sayings.size == 8) {
                    // If the service has not connected yet, mainService is null and show is
                    // skipped, but MokoFirstAppear is still offered.
                    mainService?.moko?.show(MokoAnimation.of(BodyAnimation.WAVING))
                    BootService.actionsStore.offer(MokoFirstAppear)
                }
                if (sayings.size > 0) {
                    val toShow = sayings.removeAt(0)
                    schedule(view, toShow.first, toShow.second)
                } else {
                    exit()
                }
            },
            interval
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Events are observed on the main thread, so these field writes and exit() run there. The
        // subscription is registered with disposeOnDestroy.
        disposeOnDestroy(MokoEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<MokoEvent> { mokoEvent ->
            if (mokoEvent is MokoVisibilityEvent) {
                isMokoVisible = mokoEvent.isVisible
                // Lets a visibility change that arrives after the captions finish still trigger
                // exit(). Repeated calls are ignored through exited.
                if (sayings.size == 0) {
                    exit()
                }
            }
        }))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is cached, so because the activity reuses this instance, a repeated
        // onCreateView neither restarts nor duplicates the caption chain.
        if (rootView == null) {
            val view = inflater.inflate(R.layout.fragment_intro_initialize, container, false)
            // Lottie plays only between 16.9% and 69% of the animation's progress.
            view.findViewById<LottieAnimationView>(R.id.ai_animation).setMinAndMaxProgress(0.169f, 0.69f)
            rootView = view
            context?.let { EventsTracker.logEvent(it, AnalyticsEventType.TUTORIAL_INITIALIZE_SCREEN) }
            rootView?.findViewById<TextView>(R.id.subtitle)?.let {
                // The first caption is popped here, leaving 14. If the queue is already empty, the
                // step ends at once.
                if (sayings.isNotEmpty()) {
                    val toShow = sayings.removeAt(0)
                    schedule(it, toShow.first, toShow.second)
                } else {
                    exit()
                }
            }
        }
        return rootView
    }

    override fun onDestroy() {
        try {
            // Unbinding happens only after a bind succeeded. Any exception thrown here is
            // ignored.
            if (isBound) {
                context?.unbindService(this)
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // If the queue ran out before this resume, exit() is tried again. After the first run, the
        // exited flag makes this call do nothing.
        if (sayings.isEmpty()) {
            exit()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The binder must be a MainService.LocalBinder; any other binder makes this cast throw
        // ClassCastException.
        mainService = (service as MainService.LocalBinder).service
        isMokoVisible = mainService?.moko?.isVisible() ?: false
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // After a disconnect, the show call in schedule() is skipped through the null service.
        mainService = null
    }

    override fun onStart() {
        super.onStart()
        context?.run {
            // From API 26 on, the service is started with startForegroundService; older versions
            // use startService. Both branches bind the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, MainService::class.java))
                // The service is both started and bound, so unbinding in onDestroy does not stop
                // it. isBound is set only when bindService returns true.
                if (bindService(Intent(this, MainService::class.java), this@IntroInitializeFragment, Context.BIND_AUTO_CREATE)) isBound = true
            } else {
                startService(Intent(this, MainService::class.java))
                if (bindService(Intent(this, MainService::class.java), this@IntroInitializeFragment, Context.BIND_AUTO_CREATE)) isBound = true
            }
        }
    }
}
