package com.torvavo.moko.android

import androidx.work.Configuration
import androidx.work.WorkManager

/**
 * Robolectric creates this in place of App (its Test-prefixed name). On a device the manifest's WorkManagerInitializer
 * provider sets WorkManager up before App.onCreate; Robolectric starts no providers, so this does the same first
 * (once per JVM: WorkManager keeps its instance across tests).
 */
class TestApp : App() {
    override fun onCreate() {
        try {
            WorkManager.getInstance(this)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
        super.onCreate()
    }
}
