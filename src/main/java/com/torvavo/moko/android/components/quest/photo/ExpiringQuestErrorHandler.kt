/*
 * Error consumer that reports a new NullPointerException with a fixed message to Crashlytics,
 * whatever throwable it receives.
 */
package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.Crashlytics

import io.reactivex.functions.Consumer

internal object ExpiringQuestErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        NullPointerException("Cannot find expiring quest for CameraQuest").let(Crashlytics::logException)
    }
}
