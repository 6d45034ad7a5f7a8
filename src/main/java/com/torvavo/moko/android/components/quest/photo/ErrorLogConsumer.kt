package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.a

import g.d.f0.e_2

object ErrorLogConsumer : e_2<Throwable> {
    /**
     * The throwable may be null and is passed on unchanged.
     */
    override fun accept(t: Throwable?) {
        a.a(t)
    }
}
