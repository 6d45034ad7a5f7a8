package com.torvavo.moko

import com.torvavo.moko.user.events.UserEvent
import g.d.k0.a
import g.d.v
import java.util.concurrent.Executors

object Command {
  /**
   * One thread, so user mutations never run at the same time.
   */
  private val scheduler: v = a.a(Executors.newFixedThreadPool(1))
  val UserMutationQueue: EmittableBus<UserEvent> = EmittableBus("Command", scheduler, 0L)
}
