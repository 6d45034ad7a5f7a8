/*
 * Forwards to android.util.Log only when msg passes notNull(). d, i and v also need isLogEnabled,
 * while w and e ignore it.
 */
package com.torvavo.moko.extension

object Log {
    /**
     * Turning this off silences d, i and v only.
     */
    var isLogEnabled = true
    fun d(tag: String, msg: String?) {
        if (isLogEnabled && msg.notNull()) android.util.Log.d(tag, msg)
    }

    fun i(tag: String, msg: String?) {
        if (isLogEnabled && msg.notNull()) android.util.Log.i(tag, msg)
    }

    fun w(tag: String, msg: String?) {
        if (msg.notNull()) android.util.Log.w(tag, msg)
    }

    fun e(tag: String, msg: String?) {
        if (msg.notNull()) android.util.Log.e(tag, msg)
    }

    fun v(tag: String, msg: String?) {
        if (isLogEnabled && msg.notNull()) android.util.Log.v(tag, msg)
    }
}
