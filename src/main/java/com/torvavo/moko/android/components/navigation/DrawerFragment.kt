/*
 * Inflates the navigation layout on the first onCreateView call, keeps it in rootView and returns
 * that same view on every later call, so the view is built only once per fragment instance.
 */
package com.torvavo.moko.android.components.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment

class DrawerFragment : ReactiveFragment() {

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A view kept from an earlier call is returned as is, skipping inflation.
        return rootView.let {
            if (it != null) {
                return@let it
            }

            val view = inflater.inflate(R.layout.navigation_fragment, container, false)

            rootView = view

            view
        }
    }

}
