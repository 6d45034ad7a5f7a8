/*
 * Pairs a BroadcastReceiver with the IntentFilter that ReceiversManager registers it under.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.BroadcastReceiver
import android.content.IntentFilter

abstract class RegisterableReceiver : BroadcastReceiver() {
    abstract val intent: IntentFilter
}
