/*
 * Shows the settings screen. When its arguments ask for the voice-chip section, it scrolls to that
 * section on resume and briefly enlarges it. The view is inflated once and cached, and onResume
 * searches that cached view. It then clears the arguments so the jump runs only once. As a
 * ReactiveHeader it also pushes one random greeting into a publisher it is given.
 */
package com.torvavo.moko.android.components.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.navigation.ReactiveHeader
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import io.reactivex.processors.PublishProcessor

class SettingsFragment : ReactiveFragment(), ReactiveHeader {

    /**
     * Nothing in this class resets it, so every later onCreateView returns this same root.
     */
    private var nestedScrollView:NestedScrollView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Settings", arguments.toString())

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(nestedScrollView != null){
            return nestedScrollView
        }

        val view = inflater.inflate(R.layout.settings_layout, container, false)
        // The cast throws if the layout's root is not a NestedScrollView.
        nestedScrollView = view as NestedScrollView
        return nestedScrollView
    }

    override fun onResume() {
        super.onResume()
        Log.d("Settings", arguments.toString())

        // Null arguments and a missing key both give null, which falls to the else branch.
        val action = arguments?.getString("action", null)

        when (action) {

            "INTENT_ACTION_OPEN_VOICE_CHIP_SECTION" -> {
                nestedScrollView
                        ?.findViewById<View>(R.id.voiceAbilityFragment)
                        ?.let {
                            Log.d("Settings", "INTENT_ACTION_OPEN_VOICE_CHIP_SECTION ok, voiceAbilityFragment ok -> scrolling")
                            // Scrolling and the pulse run 350 ms later on the view's handler and
                            // read it.bottom at that time, so a bottom of 1200 scrolls to y 1450.
                            it.handler.postDelayed(
                                    {
                                        nestedScrollView!!.scrollTo(0, it.bottom + 250)
                                        // Briefly enlarge the section to draw attention to it
                                        it.animate()
                                                .scaleX(1.2f)
                                                .scaleY(1.2f)
                                                .setDuration(250)
                                                .withEndAction {
                                                    // Runs after the 250 ms grow to 1.2x and shrinks
                                                    // back over 200 ms, so the whole pulse lasts 450 ms.
                                                    it.animate()
                                                            .scaleX(1f)
                                                            .scaleY(1f)
                                                            .setDuration(200)
                                                            .start()
                                                }
                                                .start()

                                    }, 350)
                        }
                        .orElse {
                            // Reached when there is no cached view or it has no view with that id;
                            // the arguments are still cleared below.
                            Log.d("Settings", "INTENT_ACTION_OPEN_VOICE_CHIP_SECTION ok, voiceAbilityFragment FAIL")
                        }

                // Flush arguments so we don't scroll every time we return here
                arguments = null
            }

            else -> Log.d("Settings", "NO INTENT")
        }
    }

    /**
     * The user name is read when the fragment is constructed, not when a greeting is picked.
     */
    val headerText = listOf(
            "This is a new section and more settings will come soon.",
            "Oh, settings! That's where we change things?",
            "These settings are yours, ${Store.currentUser?.name}!",
            "Settings section for people who know what they want"
    )

    override fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
        // PublishProcessor keeps no value, so only subscribers present at this call receive the
        // line.
        greetingTextPublisher.offer(headerText.random())
    }
}
