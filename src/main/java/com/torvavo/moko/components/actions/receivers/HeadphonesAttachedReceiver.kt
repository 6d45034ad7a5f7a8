/*
 * Turns each headset plug broadcast into a HeadphonesStateChange and offers it to
 * BootService.actionsStore, using the filter required by RegisterableReceiver.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.torvavo.moko.BootService
import com.torvavo.moko.components.actions.HeadphonesStateChange

class HeadphonesAttachedReceiver : RegisterableReceiver() {
    override val intent: IntentFilter
        get() = IntentFilter(Intent.ACTION_HEADSET_PLUG)

    override fun onReceive(context: Context, intent: Intent) {
        // A "state" extra of 1 means plugged in; any other value, such as 0, counts as detached.
        val attached = (intent.extras!!.getInt("state") == 1)
        BootService.actionsStore.offer(HeadphonesStateChange(attached))
    }
}
