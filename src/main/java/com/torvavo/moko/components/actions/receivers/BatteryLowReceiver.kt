/*
 * Turns the system's low-battery broadcast into a BatteryLowAction offered to
 * BootService.actionsStore, ignoring the intent's contents; the intent getter builds a new filter
 * on every read.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.torvavo.moko.BootService
import com.torvavo.moko.components.actions.BatteryLowAction

class BatteryLowReceiver : RegisterableReceiver() {
    override val intent: IntentFilter
        get() = IntentFilter(Intent.ACTION_BATTERY_LOW)

    override fun onReceive(context: Context, intent: Intent) {
        BootService.actionsStore.offer(BatteryLowAction())
    }
}
