/*
 * Forwards to the orhanobut Logger. Only d checks isLogEnabled and notNull(), while i, w and e
 * always forward.
 */
package com.torvavo.moko.extension

object Logger {
    var isLogEnabled = true
    fun d(msg: Any?) {
        if (isLogEnabled && msg.notNull()) com.orhanobut.logger.Logger.d(msg)
    }

    fun i(msg: String) = com.orhanobut.logger.Logger.i(msg)

    fun w(msg: String) = com.orhanobut.logger.Logger.w(msg)

    fun e(msg: String) = com.orhanobut.logger.Logger.e(msg)
}
