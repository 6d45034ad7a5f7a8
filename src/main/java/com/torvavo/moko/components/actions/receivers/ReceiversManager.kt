/*
 * Keeps one fixed list of RegisterableReceiver instances and registers or unregisters all of them
 * with a Context, each under its own filter. Unregistering works only because the same instances
 * built here are the ones that were registered.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.Context

import com.torvavo.moko.extension.Log

class ReceiversManager {
    private val receivers: List<RegisterableReceiver> = listOf(
            PhoneUnlockedReceiver(),
            BatteryLowReceiver(),
            HeadphonesAttachedReceiver(),
            MediaEjectReceiver(),
            PowerConnectedReceiver(),
            PackageReceiver(),
            CameraButtonReceiver()
    )

    fun registerReceivers(mContext: Context) {
        receivers.forEach {
            mContext.registerReceiver(it, it.intent)
        }
    }

    fun unregisterReceivers(mContext: Context) {
        receivers.forEach {
            // Removing a receiver that was never registered, or was already removed, throws
            // IllegalArgumentException; catching it per receiver lets the rest still be removed.
            try {
                mContext.unregisterReceiver(it)
            } catch (e: IllegalArgumentException) {
                Log.w("ReceiversManager", "Tried to stop an unregistered receiver (${e.message})")
            }
        }
    }
}
