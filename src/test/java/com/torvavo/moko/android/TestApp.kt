package com.torvavo.moko.android

import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import kotlin.concurrent.thread
import org.robolectric.Robolectric

/**
 * Robolectric creates this in place of App (its Test-prefixed name). On a device the manifest's WorkManagerInitializer
 * and FirebaseInitProvider providers set WorkManager and the default FirebaseApp (from the google_app_id… strings) up
 * before App.onCreate, and ProcessLifecycleOwnerInitializer has ProcessLifecycleOwner follow this App's activities;
 * Robolectric starts no providers, so this does the same first (WorkManager and FirebaseApp once per JVM: both keep
 * their instance across tests).
 *
 * Nothing under test may reach beyond this machine (Firebase Installations asks its server for a token at every
 * sign-in): every HTTP request for a host other than the loopback goes to a local socket that closes at once.
 */
class TestApp : App() {
    override fun onCreate() {
        ProxySelector.setDefault(LoopbackOnly)
        try {
            WorkManager.getInstance(this)
        } catch (e: IllegalStateException) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        super.onCreate()
    }

    private object LoopbackOnly : ProxySelector() {
        private val loopback = InetAddress.getLoopbackAddress()
        private val sink = ServerSocket(0, 50, loopback).also { socket -> thread(isDaemon = true) { while (true) socket.accept().close() } }

        override fun select(uri: URI): List<Proxy> =
            listOf(if (uri.host == loopback.hostAddress || uri.host == "localhost") Proxy.NO_PROXY else Proxy(Proxy.Type.HTTP, InetSocketAddress(loopback, sink.localPort)))

        override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
    }
}
