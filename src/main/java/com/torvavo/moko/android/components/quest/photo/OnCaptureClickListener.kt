package com.torvavo.moko.android.components.quest.photo

import android.view.View

// Swallows clicks on the capture button while a capture is in progress.
object OnCaptureClickListener : View.OnClickListener {
    /**
     * Left empty on purpose: anything added here runs on every swallowed click.
     */
    override fun onClick(view: View?) {

    }
}
