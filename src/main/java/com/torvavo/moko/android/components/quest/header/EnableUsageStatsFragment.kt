/*
 * Shows a card asking the user to grant usage access, using the same latch scheme as the location
 * card but under the "usageStatsCard" key. onCreateView inflates the card hidden and shows it only
 * when the latch has expired. The enable button opens the system usage access settings, and the
 * "not now" button hides the card and sets a 14-day latch. onResume only ever hides the card, once
 * isGranted reports access, and never shows it again. HeaderViewBinder calls the companion's
 * isGranted to decide whether this card is offered at all.
 */
package com.torvavo.moko.android.components.quest.header

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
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
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.commitLatch
import com.torvavo.moko.extension.flat

import java.util.concurrent.TimeUnit

class EnableUsageStatsFragment : ReactiveFragment() {

    /**
     * Last view returned by onCreateView; it is detached from its old parent before a new view is
     * built and is hidden by onResume once access is granted.
     */
    var rootView: View? = null
    lateinit var container: ViewGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView?.let {
            (it.parent as? ViewGroup)?.removeView(rootView)
        }

        try {
            val v = inflater.inflate(R.layout.enable_usage_stats_layout, container, false) ?: return View(context)
            v?.visibility = View.GONE


            // The card only shows once the "not now" latch has expired
            v?.apply {
                val latchExpired = this@EnableUsageStatsFragment.context?.let {
                    it.getSharedPreferences("latching", 0).getLong("usageStatsCard", 0L) < Clock.now().millis
                }.flat()
                if (latchExpired) {
                    this.visibility = View.VISIBLE
                }
            }


            val enableCard = v?.findViewById<CardView>(R.id.enable_location_services)
            enableCard?.apply {
                setOnClickListener {
                    // Clicks that arrive after the fragment is detached are dropped, because
                    // startActivityForResult needs an attached fragment.
                    if (!isAdded) {
                        return@setOnClickListener
                    }

                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    // After the user returns from the settings screen, onResume checks access
                    // again with isGranted and hides the card if access was granted.
                    startActivityForResult(intent, RequestCode)
                }

            }

            v?.findViewById<TextView>(R.id.not_now)?.apply {
                setOnClickListener {
                    if (!isAdded) {
                        return@setOnClickListener
                    }

                    // Hiding happens before the latch is committed, so the card disappears even
                    // when the fragment has no context for the preferences write.
                    v.visibility = View.GONE

                    this@EnableUsageStatsFragment.context?.apply {
                        commitLatch("usageStatsCard", 14, TimeUnit.DAYS)
                    }
                    this@EnableUsageStatsFragment.context?.apply {
                        EventsTracker.logEvent(this, AnalyticsEventType.CLICK_NOT_NOW)
                    }
                }

            }


            rootView = v
            return v
        } catch (e: InflateException) {
            e.printStackTrace()
            Crashlytics.logException(e)
            // If the layout fails to inflate, an empty View is returned and rootView keeps its
            // earlier value.
            return View(context)
        }
    }

    override fun onResume() {
        super.onResume()

        context?.let { ctx ->

            rootView?.apply {
                // A card still hidden by the latch is left alone; only a visible card is hidden
                // once access is granted.
                if (this.visibility == View.VISIBLE && isGranted(ctx)) {
                    this@EnableUsageStatsFragment.rootView?.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        /**
         * Request code sent with the usage access settings intent.
         */
        const val RequestCode = 10029

        fun isGranted(context: Context): Boolean {
            return try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
                val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // Checks the usage-stats app op for this app's own uid and package. Only
                // MODE_ALLOWED counts, so every other mode, the default one included, reads as not
                // granted.
                val mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName)
                mode == AppOpsManager.MODE_ALLOWED
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
