/*
 * Adapts a Kotlin lambda to an RxJava Consumer by forwarding each value.
 */
package com.torvavo.moko

import io.reactivex.functions.Consumer

internal class SystemContextConsumer(private val function: (t: Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
