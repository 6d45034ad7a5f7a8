/*
 * Builds the header at the top of a quest list: one cached view holding a camera tile and a slot
 * for at most one permission card fragment. getInflatedView detaches the cached view from any
 * parent, then inflates the header and chooses the card. It picks the location card while location
 * permission is missing, otherwise the usage stats card while usage access is missing, otherwise
 * none. The card fragment goes into the hosting fragment's child fragment manager, so its
 * lifecycle follows that fragment.
 */
package com.torvavo.moko.android.components.quest.header

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.patch.CustomListAdapter
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.orElse

class HeaderViewBinder(
        val adapter: CustomListAdapter<QuestTask, RecyclerView.ViewHolder>,
        val fragment: Fragment
) {

    /**
     * Wires the camera button inside the camera tile to open CameraQuestActivity. cameraButton
     * holds the tile itself, or null when the layout has no tile.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val cameraButton: MaterialCardView?

        init {

            val cameraTile = view.findViewById<MaterialCardView>(R.id.camera_generic)
            cameraTile?.apply {
                findViewById<MaterialButton>(R.id.camera_genetic_button).setOnClickListener {
                    view.context.startActivity(Intent(cameraTile.context, CameraQuestActivity::class.java))
                }
            }

            cameraButton = cameraTile
        }
    }

    /**
     * Cached header view. getInflatedView sets it to the inflated header or, on failure, to an
     * empty View.
     */
    var view: View? = null

    fun bind(holder: ViewHolder) {}

    // The header keeps no timers or subscriptions, so attaching and detaching change nothing.
    fun onAttached(holder: ViewHolder) {}

    fun onDeattached(holder: ViewHolder) {}

    /**
     * Synchronized on the binder, so concurrent calls cannot detach or build the shared view at
     * the same time.
     */
    @Synchronized
    fun getInflatedView(parent: ViewGroup): View? {
        view?.run {
            // A view can have only one parent, so the cached view is removed from the target and
            // from whatever parent it still has. Exceptions thrown while detaching are ignored.
            try {
                parent.removeView(this)
                if (this.parent != null) {
                    (this.parent as ViewGroup).removeView(this)
                    ((this.parent as ViewGroup).parent as ViewGroup).removeView(this)
                }
            } catch (e: Exception) {
            }
        }
        view orElse {
            try {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.quest_fragment_header, parent, false)
                v?.apply {
                    val fragmentHolder = v.findViewById<FrameLayout>(R.id.header_fragment_holder)
                    fragmentHolder?.apply {
                        // Location takes precedence. For example, with both location and usage
                        // access denied, only the location card is added; once location is
                        // granted, a later build offers the usage card instead.
                        if (!LocationServices.isGranted(v.context)) {
                            val transaction = fragment.childFragmentManager.beginTransaction()
                            transaction.replace(R.id.header_fragment_holder, EnableLocationServicesFragment())
                            transaction.commit()
                        }else if (!EnableUsageStatsFragment.isGranted(v.context)) {
                            val transaction = fragment.childFragmentManager.beginTransaction()
                            transaction.replace(R.id.header_fragment_holder, EnableUsageStatsFragment())
                            transaction.commit()
                        }
                    }
                }
                view = v
            } catch (e: Throwable) {
                Crashlytics.log("Header Exception but silenced")
                Logger.w("Header Exception silenced")
                view = View(parent.context)
            }

        }
        return view
    }

}
