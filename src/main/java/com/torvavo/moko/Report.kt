/*
 * Runs user mutation events through an EmittableBus whose subscriptions happen on a dedicated
 * single-thread scheduler.
 */
package com.torvavo.moko

import com.torvavo.moko.user.events.UserEvent

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors

object Report {

    private val scheduler: Scheduler = Schedulers.from(Executors.newFixedThreadPool(1))

    val userMutationQueue: EmittableBus<UserEvent> =
        EmittableBus("Report", scheduler, 5)

}
