/*
 * Shows a card asking the user to enable location, kept hidden until a "not now" latch under
 * "locationServicesCard" in the "latching" preferences is older than the current clock.
 * onCreateView inflates the card, wires its two buttons and keeps the view in rootView. onResume
 * then decides visibility again from the permission and the latch each time the fragment resumes.
 * Tapping "not now" hides the card and calls commitLatch for 14 days on the same key that both
 * lifecycle methods read.
 */
package com.torvavo.moko.android.components.quest.header

import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.commitLatch
import com.torvavo.moko.extension.flat

import java.util.concurrent.TimeUnit

class EnableLocationServicesFragment : ReactiveFragment() {

    /**
     * Last view returned by onCreateView, kept so that a recreated view can first be detached from
     * its old parent and so that onResume can change its visibility.
     */
    var rootView: View? = null
    lateinit var container: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView?.let {
            (it.parent as? ViewGroup)?.removeView(rootView)
        }

        try {
            val v = inflater.inflate(R.layout.enable_geo_layout, container, false) ?: return View(context)
            // The card starts hidden. A missing latch key reads as 0, so it counts as expired
            // whenever the clock's millis are above 0; for example, a stored 1000 against a
            // current 2000 makes the card VISIBLE.
            v?.visibility = View.GONE


            // The card only shows once the "not now" latch has expired
            v?.apply {
                val latchExpired = this@EnableLocationServicesFragment.context?.let {
                    it.getSharedPreferences("latching", 0).getLong("locationServicesCard", 0L) < Clock.now().millis
                }.flat()
                if (latchExpired) {
                    this.visibility = View.VISIBLE
                }
            }


            val enableCard = v?.findViewById<CardView>(R.id.enable_location_services)
            enableCard?.apply {
                setOnClickListener {
                    activity?.apply {
                        // The click is logged before the permission request, using the activity as
                        // context; nothing happens if the fragment has no activity.
                        EventsTracker.logEvent(this, AnalyticsEventType.CLICK_ENABLE_LOCATION)
                        LocationServices.requestPermission(this)
                    }
                }

            }

            v?.findViewById<TextView>(R.id.not_now)?.apply {
                setOnClickListener {
                    v.visibility = View.GONE

                    this@EnableLocationServicesFragment.context?.apply {
                        commitLatch("locationServicesCard", 14, TimeUnit.DAYS)
                    }
                    this@EnableLocationServicesFragment.context?.apply {
                        EventsTracker.logEvent(this, AnalyticsEventType.CLICK_NOT_NOW)
                    }
                }

            }


            rootView = v
            return v
        }catch (e: InflateException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            return View(context)
        }
    }

    override fun onResume() {
        super.onResume()

        rootView?.run {
            // Once the permission is granted, the card stays hidden whatever the latch says.
            // Without the permission, the latch is checked again, so a card dismissed earlier
            // comes back after its 14 days.
            if (!LocationServices.isGranted(context)) {
                this.visibility = if (context?.let {
                            it.getSharedPreferences("latching", 0).getLong("locationServicesCard", 0L) < Clock.now().millis
                        }.flat()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }


            } else {
                this.visibility = View.GONE
            }
        }
    }
}
