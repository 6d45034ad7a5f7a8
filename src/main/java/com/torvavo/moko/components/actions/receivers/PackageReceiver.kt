/*
 * Offers PackageAddedAction to BootService.actionsStore when an app is installed. The filter adds
 * the package scheme because these broadcasts carry a package: uri; an intent with no uri gives an
 * empty name.
 */
package com.torvavo.moko.components.actions.receivers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.torvavo.moko.BootService
import com.torvavo.moko.components.actions.PackageAddedAction

class PackageReceiver : RegisterableReceiver() {
    override val intent: IntentFilter
        get() = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }

    override fun onReceive(context: Context, intent: Intent) {
        // The added package's name is the scheme-specific part of the package: uri.
        BootService.actionsStore.offer(PackageAddedAction(intent.data?.schemeSpecificPart ?: ""))
    }
}
