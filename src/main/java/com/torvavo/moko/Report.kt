package com.torvavo.moko

import com.torvavo.moko.user.events.UserEvent

import g.d.k0.a
import g.d.v

import java.util.concurrent.Executors

object Report {

    /**
     * With a single thread, work on this scheduler never runs concurrently.
     */
    private val scheduler: v = a.a(Executors.newFixedThreadPool(1))

    val userMutationQueue: EmittableBus<UserEvent> =
        EmittableBus("Report", scheduler, 5)

}
