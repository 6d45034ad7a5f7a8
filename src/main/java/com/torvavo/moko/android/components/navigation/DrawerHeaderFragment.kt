/*
 * Builds the drawer header once and fills it from getUser: the title greets the user by name in
 * upper case, and the tag label is shown only for patrons. Like the other drawer fragments, it
 * keeps the inflated view in rootView and returns it on later onCreateView calls.
 */
package com.torvavo.moko.android.components.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.user.getUser

class DrawerHeaderFragment : ReactiveFragment() {

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView.let {
            if (it != null) {
                return@let it
            }

            val view = inflater.inflate(R.layout.drawer_header_layout, container, false)

            // The labels are written only inside this callback, and only on the first onCreateView
            // call, because later calls return rootView before getUser is reached.
            getUser { user ->
                view.handler
                view.findViewById<TextView>(R.id.title).text = "HELLO, ${user.name!!.uppercase()}"
                view.findViewById<TextView>(R.id.tag).apply {
                    // GONE rather than INVISIBLE, so for non-patrons the tag takes up no layout
                    // space.
                    visibility = if (user.tags.patron) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }

            rootView = view

            view
        }
    }

}
