package com.torvavo.moko.android.components.navigation

import g.d.j0.Subject

interface ReactiveHeader {
    /**
     * Implementors receive a Subject to push the header's greeting text into.
     */
    fun setGreetingTextPublisher(greetingTextPublisher: Subject<String>)
}
