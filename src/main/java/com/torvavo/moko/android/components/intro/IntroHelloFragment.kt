/*
 * Shows the first intro screen. Its button emits MokoAgreementEvent to the activity's dispatcher,
 * and on each resume the subtitle steps through five fixed sayings via delayed handler posts.
 */
package com.torvavo.moko.android.components.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.ViewPatch
import io.reactivex.subjects.Subject

class IntroHelloFragment : ReactiveFragment() {
    var eventDispatcher: Subject<IntroEvent>? = null
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached, so the click listener and the first-screen analytics event
        // are set up only once per fragment instance, even if the view is requested again.
        if (rootView == null) {
            val view = inflater.inflate(R.layout.fragment_intro_whatismoko, container, false)
            view.findViewById<MaterialButton>(R.id.button2).setOnClickListener {
                eventDispatcher?.onNext(MokoAgreementEvent)
            }
            rootView = view
            context?.let { EventsTracker.logEvent(it, AnalyticsEventType.TUTORIAL_FIRST_SCREEN) }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        rootView?.let { view ->
            view.findViewById<TextView>(R.id.subtitle)?.let {
                val sayings = mutableListOf(
                    "Your unique companion",
                    "Loveliest friend",
                    "Or darkest partner",
                    "It's in your hands",
                    "Let's get started!"
                )
                // Saying i appears at interval + i * interval. The first appears at 1500 ms and
                // the fifth at 4 * 1500 + 1500 = 7500 ms. Each onResume posts all five again.
                val interval = 1500L
                sayings.forEachIndexed { index, saying ->
                    handler.postDelayed({ with(ViewPatch) { it.flipTo(saying) } }, interval + index * interval)
                }
            }
        }
    }
}
