/*
 * Holds one shared bus for user events, backed by a scheduler over a pool of only one thread.
 */
package com.torvavo.moko

import com.torvavo.moko.user.events.UserEvent
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

object Command {
  private val scheduler: Scheduler = Schedulers.from(Executors.newFixedThreadPool(1))
  val userMutationQueue: EmittableBus<UserEvent> = EmittableBus("Command", scheduler, 0L)
}
