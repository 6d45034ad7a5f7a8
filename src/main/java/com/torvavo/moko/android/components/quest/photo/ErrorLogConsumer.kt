/*
 * A stateless RxJava error consumer that reports each throwable it receives to Crashlytics.
 */
package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.Crashlytics

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Crashlytics.logException(t)
    }
}
