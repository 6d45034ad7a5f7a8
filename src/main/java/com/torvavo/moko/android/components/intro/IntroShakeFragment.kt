/*
 * Runs the shake step of the intro. It shows prompts and Lottie animations, listens for Moko
 * visibility events, and emits ShakeIntroComplete through eventDispatcher. Three paths end the
 * step: a 60-second fallback, running on test lab, or Moko becoming visible after a prior hide.
 * The shaken flag links these paths, and all delayed UI work is posted to handler.
 */
package com.torvavo.moko.android.components.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.torvavo.moko.MokoEvents
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.events.MokoVisibilityEvent
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.extension.ViewPatch.flipTo
import com.torvavo.moko.extension.isRunningOnTestLab
import com.torvavo.moko.user.getUser
import io.reactivex.subjects.Subject

class IntroShakeFragment : ReactiveFragment() {
    /**
     * Becomes true once the first visibility event is handled, or at once on test lab. It gates
     * both the fallback and the visible branch.
     */
    private var shaken = false

    /**
     * Ends the step only if no shake was seen. onResume rearms it and onPause cancels it, so the
     * minute counts from the latest resume.
     */
    private val fallback = Runnable {
        if (!shaken) eventDispatcher?.onNext(ShakeIntroComplete)
    }

    private var rootView: View ? = null

    lateinit var subtitleView : TextView

    lateinit var animationView : LottieAnimationView

    var eventDispatcher: Subject<IntroEvent>?  = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached and returned on later calls, so the view lookups and the
        // analytics log run only on the first creation.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_intro_shake, container, false)

        subtitleView = rootView!!.findViewById(R.id.subtitle)
        animationView = rootView!!.findViewById(R.id.animation)

        context?.let {
            EventsTracker.logEvent(
                it,
                AnalyticsEventType.TUTORIAL_SHAKE_SCREEN
            )
        }

        return rootView
    }

    private fun mokoHidden() {
        handler.post {
            subtitleView.flipTo("Great! \nBut it's kind of sad she left.")

            animationView.setAnimation(R.raw.thumbs_up)
            animationView.playAnimation()

            // This delay counts from when the outer post runs, so the shake prompt replaces the
            // thumbs-up 4.5 s after the hide.
            handler.postDelayed({
                subtitleView.flipTo("Shake again for Moko to return")

                animationView.setAnimation(R.raw.shake_phone)
                animationView.playAnimation()
            }, 4500)
        }
    }

    private fun mokoVisible() {
        // Both delays start at the same moment: the greeting shows at 1 s and completion fires at
        // 3 s, which leaves the greeting on screen for 2 s.
        handler.postDelayed({
            getUser {
                subtitleView.flipTo("Hey, ${it.name}!")
                MokoAnimation.of(BodyAnimation.WAVING).play()
            }
            animationView.visibility = View.INVISIBLE
        }, 1000)

        handler.postDelayed({
            eventDispatcher?.onNext(ShakeIntroComplete)
        }, 3000)
    }

    override fun onPause() {
        handler.removeCallbacks(fallback)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val context = context!!

        // On test lab the step completes immediately, and setting shaken stops the fallback from
        // emitting a second completion.
        if (isRunningOnTestLab(context!!)){
            shaken = true
            eventDispatcher?.onNext(ShakeIntroComplete)
        }

        // Moves on after a minute if the phone was never shaken
        handler.removeCallbacks(fallback)
        handler.postDelayed(fallback, 60_000)

        MokoEvents()
            .subscribe { event ->
                if (event is MokoVisibilityEvent) {
                    // The first event of either kind goes to the else branch, because shaken is
                    // still false then. Any later hidden event replays mokoHidden.
                    if (event.isVisible && shaken) {
                        mokoVisible()
                    } else {
                        mokoHidden()
                        shaken = true
                    }
                }
            }
            .let { disposeOnPause(it) }
    }
}
