/*
 * Shows the overlay-permission step of the intro. A button opens the system screen where this app
 * can be allowed to draw over other apps. Each time the fragment resumes, it checks whether that
 * permission is granted and, if so, emits OverlayPermissionGivenEvent. No result from the settings
 * screen is read; coming back from it resumes the fragment, and that runs the check.
 */
package com.torvavo.moko.android.components.intro

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import com.google.android.material.button.MaterialButton
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import io.reactivex.subjects.Subject

class ShowOverlayIntroFragment : ReactiveFragment() {
    private var rootView: View? = null
    val OVERLAY_REQUEST_CODE = 9923

    var eventDispatcher: Subject<IntroEvent>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the cached view, so the click listener and the analytics log are set up only
        // once.
        if (rootView != null) {
            return rootView
        }

        rootView = inflater.inflate(R.layout.fragment_intro_overlay, container, false)

        rootView!!.findViewById<MaterialButton>(R.id.button2)
            .setOnClickListener {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${rootView!!.context?.packageName}")
                )

                startActivityForResult(intent, OVERLAY_REQUEST_CODE)
            }

        context?.let {
            EventsTracker.logEvent(
                it,
                AnalyticsEventType.TUTORIAL_ENABLE_OVERLAY_SCREEN
            )
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        checkSettings()
    }

    private fun checkSettings() {
        // This emits on every resume while the permission is held, so listeners may receive the
        // event more than once.
        if (Settings.canDrawOverlays(context)) {
            eventDispatcher?.onNext(OverlayPermissionGivenEvent)
        }
    }
}
