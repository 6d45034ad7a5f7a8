/*
 * Bundles an optional Say line, an optional animation chain and display flags into one value.
 * runOn plays that value on a MokoController, and schedule stores it as JSON in shared preferences
 * with a due time. Companion factories build the common shapes. with attaches a callback that
 * runOn calls after the say and before the animation. This file reads none of the flags
 * forceThrough, exclusive, autohide or responsibleForScreenLock.
 */
package com.torvavo.moko.components.say

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Clock
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.MokoAnimationChain
import com.torvavo.moko.extension.toJSON
import java.util.concurrent.TimeUnit

/**
 * Equality, hashCode and copy cover only these constructor properties. finalFn lives in the body
 * and is left out of all three, which is why withActions sets it again on its copy.
 */
data class PresentableExpression(
  val say: Say? = null,
  var animation: MokoAnimationChain? = null,
  var forceThrough: Boolean = false,
  val exclusive: Boolean = false,
  val autohide: Boolean = false,
  val responsibleForScreenLock: Boolean = false
) {

  companion object {
    /**
     * A getter, so each access builds a new instance, and a later ifNotSet on one result never
     * changes another.
     */
    val empty: PresentableExpression
      get() {
        return PresentableExpression(
          say = null,
          animation = null,
          forceThrough = false
        )
      }

    operator fun invoke(say: Say, animation: MokoAnimation): PresentableExpression = PresentableExpression(
      say = say,
      animation = animation.asChain,
      forceThrough = false
    )

    operator fun invoke(animation: MokoAnimation): PresentableExpression = PresentableExpression(
      say = null,
      animation = animation.asChain,
      forceThrough = false
    )

    operator fun invoke(text: String, animation: MokoAnimationChain): PresentableExpression = PresentableExpression(
      say = Say(text = text),
      animation = animation
    )

    fun just(say: String): PresentableExpression = PresentableExpression(
      say = Say(text = say),
      animation = null,
      forceThrough = false
    )
  }

  /**
   * The default no-op lets runOn call finalFn even when with was never used.
   */
  @Transient
  private var finalFn: (PresentableExpression) -> Unit = {}

  /**
   * Changes this instance in place rather than copying it, and an animation that is already set
   * wins over anim.
   */
  fun ifNotSet(anim: MokoAnimation): PresentableExpression {
    if (animation == null) animation = anim.asChain
    return this
  }

  fun runOn(moko: MokoController) {

    // The controller is shown only when there is text to say. If it is hidden and say is null,
    // nothing below runs: no callback and no animation.
    if (!moko.isVisible() && say != null)
      moko.show()

    if (moko.isVisible()) {
      say?.also {
        moko.say(it)
      }

      // Runs after the say and before animation is read, so a callback that sets animation changes
      // what plays next.
      this.finalFn(this)
      animation?.also {
        it.play()
      }
    }
  }

  infix fun with(fn: PresentableExpression.() -> Unit) : PresentableExpression {
    // Replaces any earlier callback. The receiver lambda is stored as a plain one-argument
    // function.
    finalFn = fn
    return this
  }

  /**
   * A copy whose say carries these answer buttons; the callback set by with is kept.
   */
  fun withActions(actions: List<SayAction>): PresentableExpression =
    copy(say = (say ?: Say(message = "")).copy(actions = actions)).also { it.finalFn = finalFn }

  /**
   * Keeps this line in the "storable" preferences under "scheduledPresentables", where
   * ScheduledPresentable picks it up once amount/unit has passed. Only what JSON can hold is kept:
   * the callback set by with and the effects of buttons are not.
   */
  fun schedule(context: Context, amount: Long, unit: TimeUnit): PresentableExpression {
    val prefs = context.getSharedPreferences("storable", Context.MODE_PRIVATE)
    val type = object : TypeToken<ArrayList<ExpiringStorable<PresentableExpression>>>() {}.type
    // A missing key, unparsable JSON or a null parse result all start a new empty list, and that
    // list overwrites the old value at the put below.
    val stored = prefs.getString("scheduledPresentables", null)
      ?.let { runCatching { Gson().fromJson<ArrayList<ExpiringStorable<PresentableExpression>>>(it, type) }.getOrNull() }
      ?: ArrayList()
    // Due time in epoch millis, for example 5 MINUTES gives now + 300000 and an amount of 0 gives
    // now.
    stored.add(ExpiringStorable(this, Clock.now().millis + unit.toMillis(amount)))
    // The whole list is written back on each call. apply updates the in-memory preferences at once
    // and writes to disk in the background.
    prefs.edit().putString("scheduledPresentables", stored.toJSON()).apply()
    return this
  }

  /**
   * Kept like schedule, due at once: played on the next action that reaches ScheduledPresentable.
   */
  fun presentLater(context: Context): PresentableExpression = schedule(context, 0, TimeUnit.MILLISECONDS)
}
