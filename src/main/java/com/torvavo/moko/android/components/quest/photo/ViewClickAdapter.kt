/*
 * Wraps a Kotlin lambda as a View click listener and passes it the clicked view.
 */
package com.torvavo.moko.android.components.quest.photo

import android.view.View

internal class ViewClickAdapter(private val fn: (View)-> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        fn(view)
    }

}
