package com.torvavo.moko.android.components.navigation

import io.reactivex.processors.PublishProcessor

interface ReactiveHeader {
    /**
     * Implementors receive a PublishProcessor to push the header's greeting text into.
     */
    fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>)
}
