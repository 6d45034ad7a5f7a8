/*
 * Groups incoming user events into 1.5-second windows and folds each non-empty window into one
 * UserMutationBatch on a dedicated thread. Each event type goes to a handler that takes the
 * accumulated batch and returns the next one. Some handlers copy the user inside the batch
 * themselves. Others pass the batch to a User obtained by blocking on user or through
 * blockingUser. The resulting batch is executed once per window, so a window's changes are
 * committed together and its events are published after that commit.
 */
package com.torvavo.moko.user

import com.torvavo.moko.Clock
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.using
import com.torvavo.moko.components.character.CharacterBio
import com.torvavo.moko.user.events.ActivateVoiceChip
import com.torvavo.moko.user.events.BioAnswerEvent
import com.torvavo.moko.user.events.CharacterMutationBatch
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.GameOverUserMutationEvent
import com.torvavo.moko.user.events.HairCutEvent
import com.torvavo.moko.user.events.InterestRevealEvent
import com.torvavo.moko.user.events.IntroFinishedEvent
import com.torvavo.moko.user.events.LastSeenMutator
import com.torvavo.moko.user.events.LocationMutationEvent
import com.torvavo.moko.user.events.PermissionsMutationEvent
import com.torvavo.moko.user.events.ResetCharacterEvent
import com.torvavo.moko.user.events.SiloTransferEvent
import com.torvavo.moko.user.events.UpdateUserFullNameEvent
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.events.UserEvent
import com.torvavo.moko.user.events.UserMutationEvent
import com.torvavo.moko.user.events.WearMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.torvavo.moko.user.leveling.LevelMutationEvent
import com.torvavo.moko.user.leveling.PureLeveling

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object UserMutator {

  /**
   * Both handle stages observe on this one thread, so two windows are never folded at the same
   * time.
   */
  private val Executor = Executors.newSingleThreadExecutor()
  private val SingleThreadContext = Schedulers.from(Executor)

  /**
   * Turns voice ability on with an active subscription that ends one month after Clock.now(), then
   * records the event.
   */
  private fun activateVoiceChip(event: ActivateVoiceChip, batch: UserMutationBatch): UserMutationBatch = batch.let {
    val preferences = it.user.preferences
    it.copy(
      user = it.user.copy(
        preferences = preferences.copy(
          voiceAbility = VoiceAbility(
            true,
            Subscription(
              true,
              Clock.now().plusMonths(1).toDate()
            )
          )
        )
      )
    ).addEvent(event)
  }

  /**
   * The bio lists are copied before the answer is added, so the user the batch started from keeps
   * its own bio.
   */
  private fun bioAnswerMutation(event: BioAnswerEvent, batch: UserMutationBatch) = batch.let { b ->
    val bio = b.user.character.bio.let { CharacterBio(it.opinions.toMutableList(), it.ownership.toMutableList(), it.property.toMutableList()) }
    // The event is added after the new bio is placed in the user copy, so its userAfter already
    // contains the answer.
    b.copy(user = b.user.copy(character = b.user.character.copy(bio = bio.add(event.parent, event.item)))).addEvent(event)
  }

  /**
   * The batch's mutations are run by the User from user.blockingGet(), not by the batch's user.
   * The accumulated batch is passed along to be extended.
   */
  private fun characterBatchMutation(batchEvent: CharacterMutationBatch, batch: UserMutationBatch) = batch.let {
    user.blockingGet().mutateCharacter(batchEvent.mutations, batch)
  }

  private fun characterMutation(event: CharacterMutationEvent, batch: UserMutationBatch) = batch.let {
    user.blockingGet().mutateCharacter(event, batch)
  }

  private fun energyMutation(event: EnergyMutationEvent, accBatch: UserMutationBatch): UserMutationBatch {
    return user.blockingGet().energyMutation(event, accBatch)
  }

  /**
   * Builds the experience change from the event and applies it to the accumulated batch through
   * using.
   */
  private fun experiencePointsMutation(userEvent: ExperiencePointsMutationEvent, batch: UserMutationBatch): UserMutationBatch = batch.let {
    return PureLeveling.mutateExp(userEvent).using(it)
  }

  private fun gameOverMutationEvent(event: GameOverUserMutationEvent, accBatch: UserMutationBatch): UserMutationBatch = blockingUser.gameOverMutation(event, accBatch)

  private fun interestMutator(event: InterestRevealEvent, accBatch: UserMutationBatch): UserMutationBatch {
    return user.blockingGet().revealInterest(event, accBatch)
  }

  private fun levelMutation(event: LevelMutationEvent, batch: UserMutationBatch): UserMutationBatch = batch

  private fun locationMutation(event: LocationMutationEvent, batch: UserMutationBatch) = batch.let { b ->
    b.copy(user = b.user.copy(location = event.location)).addEvent(event)
  }

  /**
   * An empty window returns here, so no commit and no last-seen stamp happen while no events
   * arrive.
   */
  private fun multiplex(userEvent: List<UserEvent>) {
    if (userEvent.isEmpty()) return

    val currentUser = user.blockingGet()
    // Handlers run in arrival order, and each receives the batch returned for the previous event.
    // For example, [location, permissions] yields a user with both fields replaced and
    // appliedEvents holding both events in that order. The first matching branch wins, so a
    // subtype of an earlier-listed type reaches the earlier handler. Unmatched types leave the
    // batch as it was.
    val batch = userEvent.fold(UserMutationBatch(currentUser)) { accBatch, e ->
      when (e) {
        is LevelMutationEvent -> levelMutation(e, accBatch)
        is ExperiencePointsMutationEvent -> experiencePointsMutation(e, accBatch)
        is UserMutationEvent -> userMutation(e, accBatch)
        is CharacterMutationEvent -> characterMutation(e, accBatch)
        is CharacterMutationBatch -> characterBatchMutation(e, accBatch)
        is InterestRevealEvent -> interestMutator(e, accBatch)
        is SiloTransferEvent -> siloTransferMutation(e, accBatch)
        is EnergyMutationEvent -> energyMutation(e, accBatch)
        is WearMutationEvent -> wearMutationEvent(e, accBatch)
        is GameOverUserMutationEvent -> gameOverMutationEvent(e, accBatch)
        is UpdateUserPreferences -> blockingUser.updateUserPreferences(e, accBatch)
        is IntroFinishedEvent -> blockingUser.updateIntroSetting(e, accBatch)
        is ResetCharacterEvent -> blockingUser.resetCharacter(e, accBatch)
        is UpdateUserFullNameEvent -> blockingUser.updateName(e, accBatch)
        is HairCutEvent -> blockingUser.haircut(e, accBatch)
        is LastSeenMutator -> accBatch

        is PermissionsMutationEvent -> userPermissionsMutation(e, accBatch)
        is LocationMutationEvent -> locationMutation(e, accBatch)
        is ActivateVoiceChip -> activateVoiceChip(e, accBatch)
        is BioAnswerEvent -> bioAnswerMutation(e, accBatch)
        else -> accBatch
      }
    }
    // Commits once for the whole window; the log line runs only after the commit callback
    // completes.
    batch.execute {
      if (userEvent.isNotEmpty())
        Log.d("UserMutator",
          "${userEvent.size} batch of user updates executed successfully! \n${userEvent.joinToString(" -> ")}")
    }
  }

  private fun siloTransferMutation(event: SiloTransferEvent, accBatch: UserMutationBatch): UserMutationBatch {
    return user.blockingGet().siloTransfer(event, accBatch)
  }

  private fun userMutation(event: UserMutationEvent, batch: UserMutationBatch): UserMutationBatch = batch

  /**
   * Replaces the whole permissions value rather than merging individual flags.
   */
  private fun userPermissionsMutation(event: PermissionsMutationEvent, batch: UserMutationBatch) = batch.let { b ->
    b.copy(user = b.user.copy(permissions = event.permissions)).addEvent(event)
  }

  private fun wearMutationEvent(event: WearMutationEvent, accBatch: UserMutationBatch): UserMutationBatch {
    return user.blockingGet().wearMutation(event, accBatch)
  }

  /**
   * Windows are emitted every 1500 ms and handled one at a time on the single thread. The returned
   * Disposable stops both the buffering and the handling.
   */
  fun handle(queue: Observable<UserEvent>): Disposable {
    return queue.buffer(1500L, TimeUnit.MILLISECONDS)
      .observeOn(SingleThreadContext)
      .subscribe(Consumer<List<UserEvent>> {
        // Catching here logs a failing window and leaves the subscription running for the windows
        // after it; the second Consumer logs only errors coming from the queue itself.
        try {
          this.multiplex(it)
        } catch (e: Exception) {
          Log.e("UserMutator", e.message)
        }
      }, Consumer<Throwable> { Log.e("UserMutator", it.message) })
  }
}
