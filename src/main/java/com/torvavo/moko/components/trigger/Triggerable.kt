package com.torvavo.moko.components.trigger

import android.content.Context
import com.torvavo.moko.Clock
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.executionContext
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.user.User
import g.d.f0.a
import g.d.f0.e_2
import g.d.l_2
import g.d.m
import g.d.o
import java.util.concurrent.TimeUnit
import kotlin.random.Random

abstract class Triggerable(
  val fitness: Fitness = Fitness.MEDIUM,
  private val frequency: Long = 3,
  private val frequencyUnit: TimeUnit = TimeUnit.DAYS,
  private val isLatched: Boolean = true
) {

  /**
   * These values are the lottery weights in TriggerCore, so VERY_HIGH is three times as likely as
   * VERY_LOW among equals.
   */
  enum class Fitness(val value: Int) {
    VERY_HIGH(6), HIGH(5), MEDIUM(4), LOW(3), VERY_LOW(2), UNKNOWN(-1)
  }

  protected abstract fun presentation(triggerContext: CoreContext, event: Action, eventStore: ActionStore, user: User): l_2<PresentableExpression>

  abstract fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean

  /**
   * The key is the simple class name, so all instances of one class share a latch, as do
   * same-named classes in different packages.
   */
  private fun commitLatch(ctx: Context) = com.torvavo.moko.extension.commitLatch(ctx, this::class.java.simpleName, frequency, frequencyUnit)

  fun isEligible(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
    if (isLatched) {
      // 0 is the default when nothing was stored, and it never blocks. The trigger stays
      // ineligible while the stored value is at or after Clock.now().i().
      val latch = core.context.getSharedPreferences("latching", Context.MODE_PRIVATE).getLong(this::class.java.simpleName, 0L)

      if (latch >= Clock.now().i()) {
        return false
      }
    }

    return isEligibleQualifier(newEvent, eventStore, core, user)
  }

  fun just(fn: () -> PresentableExpression): l_2<PresentableExpression> = l_2.b(fn()).a()

  fun maybePresentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): l_2<PresentableExpression> {
    Logger.i("Getting presentation for ${this::class.java}")

    return presentation(
      coreContext,
      event,
      store,
      user
    )
        .a()
        .a(e_2<PresentableExpression> {
          Logger.i("OnSuccessCalled")

          // The latch is written in both handlers, so being selected alone never starts the
          // cooldown.
          if (isLatched) {
            commitLatch(coreContext.context)
          }
        })
        .a(a {
          Logger.i("OnCompleteCalled")

          if (isLatched) {
            commitLatch(coreContext.context)
          }
        })
  }

  /**
   * Keeps the receiver with probability chanceToKeep. 1.0 always keeps it and 0.0 never does.
   */
  fun <T> T.nullify(chanceToKeep: Double): T? = if (chanceToKeep > Random.nextDouble()) this else null

  protected fun <T> timed(fn: (m<PresentableExpression>) -> T): l_2<PresentableExpression> {
    return l_2.a(o<PresentableExpression> { done ->
      try {
        fn(done)
      } catch (e: Exception) {

        // Reports the crash and calls done.a() only when done.b() is false. No exception from fn
        // escapes the block.
        if (!done.b()) {
          com.crashlytics.android.a.a("Timed Presentable crashed: ${e.message}")
          done.a()
        }
      }
    })
        .a(6L, TimeUnit.SECONDS)
        .a(executionContext)
        .a()
        .b(executionContext)
  }

  /**
   * A false receiver stays false, and && skips the random draw.
   */
  fun Boolean.withChance(chance: Double): Boolean = this && (chance > Random.nextDouble())

  fun List<Any>.toPresentables() = mapNotNull {
    when (it) {
      is PresentableExpression -> it
      is String                -> PresentableExpression.just(it)
      else                     -> null
    }
  }

  fun String.with(fn: PresentableExpression.() -> Unit): PresentableExpression = PresentableExpression.just(this).with(fn)

}
