package com.torvavo.moko

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.android.components.authentication.AuthenticationActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.LastSeenMutator
import com.unity3d.player.UnityPlayer
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.stubserver.StubServer
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.junit.rules.ExternalResource
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Runs the main looper (where Task and auth listeners land) until the Single ends, at most [timeoutMillis]. */
fun <T> Single<T>.awaitOnMain(timeoutMillis: Long = 5000): T {
    val observer = test()
    waitOnMain(timeoutMillis) { observer.valueCount() > 0 || observer.errorCount() > 0 }
    observer.assertNoErrors()
    return observer.values().first()
}

/**
 * Runs the main looper until [done] holds, waiting at most [timeoutMillis] between its runs; returns whether it held.
 * Only the waiting counts: one run can take seconds of this thread's own work under load (a list laid out with its
 * animations played frame by frame, the first classes of a JVM instrumented), and that is nothing the app waits for.
 */
fun waitOnMain(timeoutMillis: Long = 5000, done: () -> Boolean): Boolean {
    var waited = 0L
    while (waited < timeoutMillis) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        val start = System.currentTimeMillis()
        Thread.sleep(10)
        waited += System.currentTimeMillis() - start
    }
    return done()
}

/**
 * Signs in anonymously through the Auth stand-in, stores [user] as `users/{uid}` (and whatever [data] stores for that uid)
 * and waits until the app holds that user; returns the uid.
 */
fun signInWith(data: (String) -> Unit = {}, user: (String) -> User = { User(it) }): String {
    // Otherwise the first (signed-out) answer and the sign-in's run at once on the executor's pool, and both subscribe.
    awaitSignedOutStart()
    FirebaseAuth.getInstance().signInAnonymously()
    val uid = FirebaseAuth.getInstance().uid!!
    val stored = user(uid)
    // Stored before the main looper runs again, where the app hears of the sign-in: its listeners then start from these
    // documents, and the first user with this uid that the app holds is this one. Else a listener's first answer (no
    // document, or fewer) and the next one can reach the executor's pool together, and the older may land last.
    FirebaseFirestore.getInstance().collection("users").document(uid).set(stored)
    data(uid)
    // Only the uid is awaited: the app may soon write the permissions it finds over the user (UserMutator's 1.5 s
    // window, with its last-seen stamp), and one looper run can take longer than that under load.
    assertTrue("the app holds the signed-in user", waitOnMain { Store.currentUser?.uid == uid })
    return uid
}

/**
 * App subscribes UserMutator to the mutation bus a moment after sign-in, so an event sent at once may find no one.
 * Sends LastSeenMutator (the app's own "seen now" write, which stamps appVersion 124) until one is committed.
 */
fun awaitUserMutator() = assertTrue("App's UserMutator commits", (1..10).any {
    Command.userMutationQueue.emit(LastSeenMutator())
    waitOnMain(2500) { Store.currentUser?.appVersion == "124" }
})

/**
 * Waits until the test's new App has answered its first auth state, signed out: it clears its preferences (latches
 * among them) and opens the sign-in screen. A test that keeps latches starts after that.
 */
fun awaitSignedOutStart() = assertTrue("App opened the sign-in screen", waitOnMain {
    shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == AuthenticationActivity::class.java.name
})

/** An activity whose content is an empty `R.id.root`, where a test hosts a fragment as the app's screens do. */
fun hostActivity(): AppCompatActivity {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.setContentView(FrameLayout(activity).apply { id = R.id.root })
    return activity
}

/** Adds [fragment] to a new [hostActivity] and lets its first loads land. */
fun <F : Fragment> hostFragment(fragment: F): F {
    hostActivity().supportFragmentManager.beginTransaction().add(R.id.root, fragment).commitNow()
    waitOnMain(1000) { false }
    return fragment
}

/** Signs out and clears what the stand-ins and the app hold between tests. */
fun resetAppState() {
    FirebaseAuth.getInstance().signOut()
    FirebaseFirestore.getInstance().clearPersistence()
    UnityPlayer.clearMessages()
    Store.cleanUp()
}

/** A new StubServer for each test, with the app's HTTP client pointed at it; the client is given back after. */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
    private lateinit var client: OkHttpClient

    override fun before() {
        server = StubServer()
        client = HttpExtensions.client
        HttpExtensions.client = server.client(client)
    }

    override fun after() {
        HttpExtensions.client = client
        server.close()
    }
}

/**
 * Test stand-in for the device's fused location (Play services can't run here): the client answers with the location the test
 * sets. A test takes it with `@Config(shadows = [ShadowFusedLocationProviderClient::class], instrumentedPackages = ["com.google.android.gms.location"])`.
 */
@Implements(FusedLocationProviderClient::class)
class ShadowFusedLocationProviderClient {
    companion object {
        private var location: android.location.Location? = null
        fun at(latitude: Double, longitude: Double) {
            location = android.location.Location("fused").apply { this.latitude = latitude; this.longitude = longitude }
        }
    }

    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> {
        Handler(looper).post { callback.onLocationResult(LocationResult.create(listOfNotNull(location))) }
        return Tasks.forResult(null)
    }

    @Implementation
    fun getLastLocation(): Task<android.location.Location> = Tasks.forResult(location)
}
