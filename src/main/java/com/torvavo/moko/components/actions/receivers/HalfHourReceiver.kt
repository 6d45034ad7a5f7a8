/*
 * Declares a plain BroadcastReceiver, not a RegisterableReceiver, so it carries no intent filter
 * of its own.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HalfHourReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
