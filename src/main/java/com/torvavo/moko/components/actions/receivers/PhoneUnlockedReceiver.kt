/*
 * Offers PhoneUnlockedAction to BootService.actionsStore whenever the system reports the user
 * present, which follows unlocking the keyguard; nothing from the intent is read.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.torvavo.moko.BootService
import com.torvavo.moko.components.actions.PhoneUnlockedAction

class PhoneUnlockedReceiver : RegisterableReceiver() {
    override val intent: IntentFilter
        get() = IntentFilter(Intent.ACTION_USER_PRESENT)

    override fun onReceive(context: Context, intent: Intent) {
        BootService.actionsStore.offer(PhoneUnlockedAction())
    }
}
