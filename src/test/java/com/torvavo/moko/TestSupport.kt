package com.torvavo.moko

import android.os.Looper
import io.reactivex.Single
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where Task and auth listeners land) until the Single ends, at most [timeoutMillis]. */
fun <T> Single<T>.awaitOnMain(timeoutMillis: Long = 5000): T {
    val observer = test()
    waitOnMain(timeoutMillis) { observer.valueCount() > 0 || observer.errorCount() > 0 }
    observer.assertNoErrors()
    return observer.values().first()
}

/** Runs the main looper until [done] holds, at most [timeoutMillis]; returns whether it held. */
fun waitOnMain(timeoutMillis: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return done()
}
