package com.torvavo.moko

import g.d.f0.e_2

/**
 * Passes every value to function unchanged, null included.
 */
internal class SystemContextConsumer(private val function: (t: Any?) -> Unit) : e_2<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
