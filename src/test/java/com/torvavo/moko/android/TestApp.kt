package com.torvavo.moko.android

import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp

/**
 * Robolectric creates this in place of App (its Test-prefixed name). On a device the manifest's WorkManagerInitializer
 * and FirebaseInitProvider providers set WorkManager and the default FirebaseApp (from the google_app_id… strings) up
 * before App.onCreate; Robolectric starts no providers, so this does the same first (once per JVM: both keep their
 * instance across tests).
 */
class TestApp : App() {
    override fun onCreate() {
        try {
            WorkManager.getInstance(this)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
