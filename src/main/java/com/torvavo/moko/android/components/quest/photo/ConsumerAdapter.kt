/*
 * Wraps a Kotlin lambda as an RxJava Consumer and passes each received value, null included, to
 * it.
 */
package com.torvavo.moko.android.components.quest.photo

import io.reactivex.functions.Consumer

internal class ConsumerAdapter(private val fn: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        fn(t)
    }
}
