/*
 * Shows a two-card on/off choice for the location-based permissions flag. The first card turns it
 * off, and the second turns it on only if location permission is already granted; otherwise it
 * asks MainActivity to request the permission. onResume re-highlights from the actual grant state,
 * so the cards follow the system permission after a permission dialog or a return from settings.
 */
package com.torvavo.moko.android.components.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.location.LocationServices
import com.torvavo.moko.user.events.PermissionsMutationEvent
import com.torvavo.moko.user.getUser

class PermissionsFragment : ReactiveFragment() {

    private var rootView: View? = null

    private lateinit var firstCard: CardView
    private lateinit var secondCard: CardView

    /**
     * Changes only the visuals: the second card is raised when active and the first when inactive.
     */
    private fun setCurrent(isActive: Boolean) {
        if (isActive) {
            firstCard.cardElevation = 0f
            secondCard.cardElevation = 8f
        } else {
            firstCard.cardElevation = 8f
            secondCard.cardElevation = 0f
        }
    }

    /**
     * Emits PermissionsMutationEvent on every call, even when the value is unchanged, with
     * isActive as the first positional copy argument.
     */
    fun setActive(isActive: Boolean) {
        getUser {
            Command.userMutationQueue.emit(PermissionsMutationEvent(it.permissions.copy(isActive)))
        }

        setCurrent(isActive)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) return rootView

        val view = inflater.inflate(R.layout.settings_layout_permissions_section, container, false)

        firstCard = view.findViewById<CardView>(R.id.first_card).apply {
            setOnClickListener {
                setActive(false)
            }
        }

        secondCard = view.findViewById<CardView>(R.id.second_card).apply {
            setOnClickListener {
                // Without a grant, no event is emitted; the highlight changes only on the next
                // onResume.
                if (LocationServices.isGranted(it.context)) setActive(true)
                else LocationServices.requestPermission(activity as MainActivity)
            }
        }

        rootView = view
        return rootView
    }

    override fun onResume() {
        super.onResume()

        getUser {
            // The context is null once the fragment is detached, and the refresh is skipped in
            // that case.
            val context = context ?: return@getUser
            // Reflects the system grant, not the stored permissions value.
            setCurrent(LocationServices.isGranted(context))
        }
    }
}
