/*
 * Builds the summary footer view once and hands it to callers. The first requestView call inflates
 * the layout asynchronously and caches the result, so later calls receive the same view at once.
 * While inflating, the two buttons are wired up: one opens an external web page, and the other
 * pushes a settings fragment through the main activity's fragment request stream.
 */
package com.torvavo.moko.android.components.summary

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.settings.SettingsFragment

class SummaryFragmentFooter(val context: Context) {

    private var viewHolder: View? = null

    fun requestView(fn: (View) -> Unit) {
        // The cached view is reused when present; otherwise fn runs only after inflation finishes,
        // and the view is stored first.
        if (viewHolder != null) {
            fn(viewHolder!!)
        } else {
            inflateView {
                viewHolder = it
                fn(it)
            }
        }
    }

    private fun inflateView(fn: (View) -> Unit) {
        AsyncLayoutInflater(context).inflate(R.layout.summary_footer,
                null, object : AsyncLayoutInflater.OnInflateFinishedListener {
            override fun onInflateFinished(view: View, resid: Int, group: ViewGroup?) {
                view.findViewById<ImageView>(R.id.join_discord).let { view ->
                    view.setOnClickListener {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/community")).apply {
                            // NEW_TASK lets startActivity work when the view's context is not an
                            // Activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
                    }
                }
                view.findViewById<View>(R.id.settings_button).setOnClickListener {
                    MainActivity.fragmentRequestHandler.onNext(SettingsFragment())
                }
                // fn is called only after both click listeners are set, so callers receive a fully
                // wired view.
                fn(view)
            }
        })
    }
}
