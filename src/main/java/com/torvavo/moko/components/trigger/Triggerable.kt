/*
 * Base for a single presentable reaction. Subclasses decide in isEligibleQualifier whether they
 * apply to an action, and they build their line in presentation. isEligible first checks a time
 * latch read from the "latching" shared preferences, keyed by the class's simple name.
 * maybePresentation wraps the subclass presentation and commits the latch once it succeeds or
 * completes empty. The other members form a builder vocabulary for subclasses: random gating,
 * conversion of strings to expressions, animations and dialogs with answer buttons.
 */
package com.torvavo.moko.components.trigger

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterBioClass
import com.torvavo.moko.components.character.CharacterBioItem
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.DialogButton
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.presentations.bio.Opinion
import com.torvavo.moko.components.presentations.bio.Property
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.executionContext
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.commitLatch
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.BioAnswerEvent
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.functions.Action as RxAction
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * frequency and frequencyUnit are read only by commitLatch, so they have no effect when isLatched
 * is false.
 */
abstract class Triggerable(
  val fitness: Fitness = Fitness.MEDIUM,
  private val frequency: Long = 3,
  private val frequencyUnit: TimeUnit = TimeUnit.DAYS,
  private val isLatched: Boolean = true
) {

  /**
   * value is the weight TriggerCore uses in its fitness-proportional draw. Among the same
   * candidates, VERY_HIGH (6) is three times as likely as VERY_LOW (2).
   */
  enum class Fitness(val value: Int) {
    VERY_HIGH(6), HIGH(5), MEDIUM(4), LOW(3), VERY_LOW(2), UNKNOWN(-1)
  }

  protected abstract fun presentation(triggerContext: CoreContext, event: Action, eventStore: ActionStore, user: User): Maybe<PresentableExpression>

  abstract fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean

  /**
   * The key passed here is the same simple class name that isEligible reads, so two classes with
   * the same simple name use the same key.
   */
  private fun commitLatch(ctx: Context) = ctx.commitLatch(this::class.java.simpleName, frequency, frequencyUnit)

  fun isEligible(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
    if (isLatched) {
      // 0 is the default when nothing was stored, and it never blocks. The trigger stays
      // ineligible while the stored value is at or after Clock.now().millis.
      val latch = core.context.getSharedPreferences("latching", Context.MODE_PRIVATE).getLong(this::class.java.simpleName, 0L)

      if (latch >= Clock.now().millis) {
        return false
      }
    }

    // The latch check runs first, so a latched trigger's qualifier is not evaluated at all.
    return isEligibleQualifier(newEvent, eventStore, core, user)
  }

  /**
   * fn runs immediately at the call, not on subscription, and cache hands that one value to every
   * subscriber.
   */
  fun just(fn: () -> PresentableExpression): Maybe<PresentableExpression> = Maybe.just(fn()).cache()

  fun maybePresentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
    Logger.i("Getting presentation for ${this::class.java}")

    // cache sits before the hooks. The subclass's presentation is therefore subscribed at most
    // once, while the latch hooks run for each subscriber. An error signals neither success nor
    // completion, so it commits no latch.
    return presentation(
      coreContext,
      event,
      store,
      user
    )
        .cache()
        .doOnSuccess(Consumer<PresentableExpression> {
          Logger.i("OnSuccessCalled")

          if (isLatched) {
            commitLatch(coreContext.context)
          }
        })
        .doOnComplete(RxAction {
          Logger.i("OnCompleteCalled")

          // An empty result also commits the latch, so a trigger that chose to say nothing is
          // latched just as one that spoke.
          if (isLatched) {
            commitLatch(coreContext.context)
          }
        })
  }

  /**
   * Example: chanceToKeep 0.3 keeps the value about 30% of the time. Because nextDouble lies in
   * [0, 1), a value of 1.0 or more always keeps it, and 0 or less never does.
   */
  fun <T> T.nullify(chanceToKeep: Double): T? = if (chanceToKeep > Random.nextDouble()) this else null

  /**
   * fn receives the emitter and must call onSuccess or onComplete itself. An exception from fn
   * becomes an empty completion. If no signal arrives within 6 seconds, the Maybe fails with a
   * timeout error. Work is subscribed to and observed on executionContext, and cache runs fn only
   * once for all subscribers.
   */
  protected fun <T> timed(fn: (MaybeEmitter<PresentableExpression>) -> T): Maybe<PresentableExpression> {
    return Maybe.create(MaybeOnSubscribe<PresentableExpression> { done ->
      try {
        fn(done)
      } catch (e: Exception) {

        // Reports the crash and calls done.onComplete() only when done.isDisposed is false. No exception from fn
        // escapes the block.
        if (!done.isDisposed) {
          Crashlytics.log("Timed Presentable crashed: ${e.message}")
          done.onComplete()
        }
      }
    })
        .timeout(6L, TimeUnit.SECONDS)
        .observeOn(executionContext)
        .cache()
        .subscribeOn(executionContext)
  }

  /**
   * && short-circuits, so a false condition never draws a random number. A chance of 0.25 passes
   * about a quarter of the true conditions.
   */
  infix fun Boolean.withChance(chance: Double): Boolean = this && (chance > Random.nextDouble())

  /**
   * The JvmName annotations give these member and extension overloads distinct JVM signatures,
   * because otherwise both would compile to the same parameter list.
   */
  @JvmName("withChanceOf")
  fun withChance(condition: Boolean, chance: Double): Boolean = condition.withChance(chance)

  /**
   * The value when given holds, else null (entries of a listOfNotNull or filterNotNull).
   */
  fun <T> given(command: T, given: Boolean): T? = if (given) command else null

  @JvmName("nullifyValue")
  fun <T> nullify(value: T, poss: Double): T? = value.nullify(poss)

  fun notNull(value: Any?): Boolean = value != null

  @JvmName("toPresentablesOf")
  fun toPresentables(list: List<Any?>) = list.toPresentables()

  /**
   * Because nulls are dropped, lists built with given or nullify can be passed in directly. For
   * example, listOf("hi", null, 3) yields a single "hi" line.
   */
  fun List<Any?>.toPresentables() = mapNotNull {
    when (it) {
      is PresentableExpression -> it
      is String                -> PresentableExpression.just(it)
      else                     -> null
    }
  }

  /**
   * Wraps the text as a plain line, then passes fn to that expression's own with.
   */
  infix fun String.with(fn: PresentableExpression.() -> Unit): PresentableExpression = PresentableExpression.just(this).with(fn)

  @JvmName("withText")
  fun with(text: String, fn: PresentableExpression.() -> Unit): PresentableExpression = text.with(fn)

  val String.asPresentable: PresentableExpression
    get() = PresentableExpression.just(this)

  fun asPresentable(text: String, fn: PresentableExpression.() -> Unit): PresentableExpression = text.with(fn)

  /**
   * For use inside with { }: the change goes to the user mutation queue when the line is presented.
   */
  fun CharacterType.mutate(increase: Double) = Command.userMutationQueue.emit(CharacterMutationEvent(this, increase))

  fun animatedWith(msg: String, body: BodyAnimation, face: FaceAnimation? = null): PresentableExpression =
    PresentableExpression(Say.just(msg), MokoAnimation(body, face))

  fun animatedWith(msg: String, face: FaceAnimation): PresentableExpression = PresentableExpression(Say.just(msg), MokoAnimation.of(face))

  fun animatedWith(msg: String, animation: MokoAnimation): PresentableExpression = PresentableExpression(Say.just(msg), animation)

  @JvmName("stringAnimatedWith")
  fun String.animatedWith(body: BodyAnimation, face: FaceAnimation? = null) = animatedWith(this, body, face)

  @JvmName("stringAnimatedWith")
  fun String.animatedWith(face: FaceAnimation) = animatedWith(this, face)

  @JvmName("stringAnimatedWith")
  fun String.animatedWith(animation: MokoAnimation) = animatedWith(this, animation)

  /**
   * head with one answer button per option: the key is the button (a DialogButton or its label),
   * the value the line presented when it is tapped (a String, a PresentableExpression or null for
   * none). Opinion and Property buttons record the answer in the user's bio, a Link opens its url.
   * Null options (a failed given) are left out.
   */
  fun withAnyDialog(head: PresentableExpression, vararg options: Pair<Any, Any?>?): PresentableExpression =
    head.withActions(options.filterNotNull().map { (button, answer) -> dialogAction(button, answer) })

  fun withAnyDialog(head: String, vararg options: Pair<Any, Any?>?) = withAnyDialog(head.asPresentable, *options)

  @JvmName("expressionWithAnyDialog")
  fun PresentableExpression.withAnyDialog(vararg options: Pair<Any, Any?>?) = withAnyDialog(this, *options)

  @JvmName("stringWithAnyDialog")
  fun String.withAnyDialog(vararg options: Pair<Any, Any?>?) = withAnyDialog(this, *options)

  fun withDialogOf(head: PresentableExpression, vararg options: Pair<Any, Any?>?) = withAnyDialog(head, *options)

  @JvmName("expressionWithDialogOf")
  fun PresentableExpression.withDialogOf(vararg options: Pair<Any, Any?>?) = withAnyDialog(this, *options)

  /**
   * Narrows the button keys to String labels, which dialogAction turns into plain buttons through
   * toString.
   */
  fun PresentableExpression.withTextDialogOf(vararg options: Pair<String, Any?>?) = withAnyDialog(this, *options)

  /**
   * The same line with its answer buttons in random order.
   */
  fun withShuffledActions(expression: PresentableExpression) = expression.withActions(expression.say?.actions.orEmpty().shuffled())

  /**
   * Builds one button. The answer becomes the follow-up line, and the type of the button key
   * chooses what a tap does.
   */
  private fun dialogAction(button: Any, answer: Any?): SayAction {
    // Any non-null answer that is not an expression becomes text through toString; for example,
    // the number 3 is said as "3".
    val next = when (answer) {
      is PresentableExpression -> answer
      null                     -> null
      else                     -> PresentableExpression.just(answer.toString())
    }?.also {
      // The answer follows the tap at once, so the Gatekeeper must not hold it back.
      it.forceThrough = true
    }
    // Link, Opinion and Property are tested before DialogButton, so if they are also DialogButtons
    // their specific effect still applies. Any other key type becomes a plain button labelled with
    // its toString.
    return when (button) {
      is Link         -> SayAction(button.label, Intent(Intent.ACTION_VIEW, Uri.parse(button.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), answer = next)
      is Opinion      -> SayAction(button.label, effect = {
        Command.userMutationQueue.emit(BioAnswerEvent(CharacterBioClass.Opinion, CharacterBioItem(button.key, button.value, button.sentiment)))
      }, answer = next)
      is Property     -> SayAction(button.label, effect = {
        Command.userMutationQueue.emit(BioAnswerEvent(CharacterBioClass.Property, CharacterBioItem(button.key, button.value)))
      }, answer = next)
      is DialogButton -> SayAction(button.label, answer = next)
      else            -> SayAction(button.toString(), answer = next)
    }
  }

}
