/*
 * Accumulates a user snapshot and the events applied to it, then commits the snapshot with a fresh
 * last-seen stamp and publishes the events once the commit callback runs.
 */
package com.torvavo.moko.user

import com.torvavo.moko.Clock
import com.torvavo.moko.Report
import com.torvavo.moko.user.events.UserEvent

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action

data class UserMutationBatch(val user: User, val appliedEvents: List<UserEvent> = emptyList()) {

  companion object {
    /**
     * Reuses the given batch when there is one; otherwise starts an empty batch from user before
     * applying fn.
     */
    operator fun invoke(
      user: User,
      batch: UserMutationBatch?,
      fn: (UserMutationBatch) -> UserMutationBatch
    ): UserMutationBatch = fn(batch ?: UserMutationBatch(user))
  }

  private fun User.markLastSeen() = copy(
    last_seen = Clock.now().toDate(),
    appVersion = 124.toString()
  )

  /**
   * Stamps the event with the batch's current user, so handlers copy the user first and add the
   * event after.
   */
  fun addEvent(event: UserEvent): UserMutationBatch {
    event.userAfter = user
    return copy(
      appliedEvents = appliedEvents + event
    )
  }

  fun execute(function: () -> Unit = {}): Disposable {
    return Completable.create { complete ->
      user.markLastSeen().commit {
        // Events go out only inside the commit callback, before the completion that runs function.
        for (e in appliedEvents) // publish user events now
          Report.userMutationQueue.emit(e)
        complete.onComplete()
      }
    }.subscribe(Action { function() })
  }
}
