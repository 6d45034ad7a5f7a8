package com.torvavo.moko.extension

import d.h.a.b_2

object Logger {
    var isLogEnabled = true
    fun d(msg: Any?) {
        if (isLogEnabled && msg.notNull()) b_2.a(msg)
    }

    /**
     * Only d checks isLogEnabled; i, w and e always forward.
     */
    fun i(msg: String) = b_2.b(msg)

    fun w(msg: String) = b_2.c(msg)

    fun e(msg: String) = b_2.a(msg)
}
