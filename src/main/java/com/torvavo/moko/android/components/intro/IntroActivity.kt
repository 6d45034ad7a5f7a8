/*
 * Runs the intro flow. One PublishSubject is handed to every step fragment as its eventDispatcher,
 * and onEvent maps each emitted event to the next fragment under R.id.intro_root, in the order
 * hello, overlay permission, initialize, notification, shake. Shake completion becomes
 * FinishIntroCommand, which queues IntroFinishedEvent. Leaving happens only when a user update
 * reports finishedIntro. Both subscriptions live only between onResume and onPause.
 */
package com.torvavo.moko.android.components.intro

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.userUpdates
import com.torvavo.moko.user.events.IntroFinishedEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

class IntroActivity : AppCompatActivity() {

    /**
     * The subject keeps no past events, so onEvent sees only what fragments emit while the
     * onResume subscription is active; anything emitted while paused is lost.
     */
    private val subject = PublishSubject.create<IntroEvent>()
    private val disposables = CompositeDisposable()

    /**
     * The step fragments are built once per activity instance and reused, so state they cache
     * themselves, such as views or queued captions, survives being replaced.
     */
    private val overlayPermissios = ShowOverlayIntroFragment().apply {
        eventDispatcher = subject
    }

    private val helloFragment = IntroHelloFragment().apply {
        eventDispatcher = subject
    }

    private val initializeFragment = IntroInitializeFragment().apply {
        eventDispatcher = subject
    }

    private val notificationFragment = IntroNotificationFragment().apply {
        eventDispatcher = subject
    }

    /**
     * Used as an expression over a sealed class, so adding an IntroEvent subclass without a branch
     * here fails to compile.
     */
    private fun onEvent(event: IntroEvent): Unit = when (event) {
        is MokoAgreementEvent -> {
            openFragment(overlayPermissios)
        }

        is OverlayPermissionGivenEvent -> {
            openFragment(initializeFragment)
        }

        is MokoInitializedEvent -> {
            openFragment(notificationFragment)
        }

        is NotificationFrequencySelectedEvent -> {
            // Unlike the other steps, a new shake fragment is created on every frequency
            // selection.
            val fragment = IntroShakeFragment().apply {
                eventDispatcher = subject
            }
            openFragment(fragment)
        }

        is ShakeIntroComplete -> {
            // Re-emitted into the subject, so while subscribed it comes straight back into this
            // method through the FinishIntroCommand branch.
            subject.onNext(FinishIntroCommand)
        }

        is FinishIntroCommand -> {
            // This only queues the change. Navigation waits for userUpdates in onResume to report
            // finishedIntro.
            Command.userMutationQueue.emit(IntroFinishedEvent())
        }
    }

    private fun openFragment(fragment: Fragment, bundle: Bundle = Bundle.EMPTY) {
        supportFragmentManager.beginTransaction().apply {
            // Arguments are set before the commit. With the default parameter, every step gets
            // Bundle.EMPTY.
            fragment.arguments = bundle
            replace(R.id.intro_root, fragment)
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_intro)
        // Runs before the login check, so the hello fragment is committed even when the activity
        // finishes right after.
        openFragment(helloFragment)

        val firebaseEventTracker = FirebaseAnalytics.getInstance(this)
        firebaseEventTracker.logEvent("tutorial_begin", Bundle.EMPTY)

        val user = FirebaseAuth.getInstance().uid
        if (user == null) {
            Toast.makeText(baseContext, "Are you logged in? Try again", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // clear() rather than dispose() keeps the container usable for the subscriptions that
        // onResume adds again.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        val subscription = subject.subscribe(
            Consumer<IntroEvent> { event ->
                onEvent(event)
            },
            Consumer<Throwable> { error ->
                error.printStackTrace()
            }
        )
        subscription?.addTo(disposables)

        // Fires on each user update. Only an update with finishedIntro set logs completion, opens
        // MainActivity and closes the intro.
        userUpdates.onMainThread { user ->
            if (user.finishedIntro) {
                val firebaseEventTracker = FirebaseAnalytics.getInstance(this@IntroActivity)
                firebaseEventTracker.logEvent("tutorial_complete", Bundle.EMPTY)
                startActivity(Intent(this@IntroActivity, MainActivity::class.java))
                finish()
            }
        }.addTo(disposables)
    }
}
