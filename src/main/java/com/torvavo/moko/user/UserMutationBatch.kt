package com.torvavo.moko.user

import com.torvavo.moko.Clock
import com.torvavo.moko.Report
import com.torvavo.moko.user.events.UserEvent

import g.d.b_2 as Completable
import g.d.c0.b_2 as Disposable
import g.d.f0.a as Action

/**
 * Immutable accumulator: each step returns a copy holding the user so far and its events in order.
 */
data class UserMutationBatch(val user: User, val appliedEvents: List<UserEvent> = emptyList()) {

  companion object {
    operator fun invoke(
      user: User,
      batch: UserMutationBatch?,
      fn: (UserMutationBatch) -> UserMutationBatch
    ): UserMutationBatch = fn(batch ?: UserMutationBatch(user))
  }

  private fun User.markLastSeen() = copy(
    lastSeen = Clock.now().r(),
    appVersion = 124.toString()
  )

  fun addEvent(event: UserEvent): UserMutationBatch {
    // Stores this batch's user on the event, so copy in the new user before calling this.
    event.userAfter = user
    return copy(
      appliedEvents = appliedEvents + event
    )
  }

  fun execute(function: () -> Unit = {}): Disposable {
    return Completable.a { complete ->
      user.markLastSeen().commit {
        // Events are emitted only once commit calls back, and function runs after completion.
        for (e in appliedEvents) // publish user events now
          Report.userMutationQueue.emit(e)
        complete.a()
      }
    }.a(Action { function() })
  }
}
