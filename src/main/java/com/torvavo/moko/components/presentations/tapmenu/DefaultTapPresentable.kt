/*
 * Gives a low-fitness fallback reaction to a tap: one short emoji line with a randomly drawn body
 * or face animation. Taps pass through withChance at 0.2. presentation draws the message and the
 * animation separately, then attaches the animation to the message.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Positional Triggerable arguments: Fitness.LOW, a frequency of 20 seconds and true for the last
 * flag.
 */
object DefaultTapPresentable : Triggerable(Fitness.LOW, 20, TimeUnit.SECONDS, true) {

  override fun isEligibleQualifier(
    newEvent: Action,
    eventStore: ActionStore,
    core: CoreContext,
    user: User
  ): Boolean {
    // Only taps qualify, and the chance here is 0.2, half the 0.4 used by
    // CuteTapMessagesPresentable.
    return withChance(newEvent is OnMokoTapAction, 0.2)
  }

  fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate =
    object : MessageTemplate(user) {
      override fun generic() = listOfNotNull<Any>(
        "\u2764\uFE0F",
        "\uD83D\uDC4B",
        "\uD83D\uDE08",
        "\uD83D\uDE0F",
        "\uD83D\uDE1A",
        "\uD83D\uDE33",
        "\uD83D\uDE4B\u200D\u2640\uFE0F"
      )

      // The hungry set is empty, so it adds no lines.
      override fun isHungry() = listOfNotNull<Any>()
    }

  override fun presentation(
    coreContext: CoreContext,
    event: Action,
    store: ActionStore,
    user: User
  ): Maybe<PresentableExpression> {
    // Wink and CheekyTounge each appear twice among ten entries, so each has a 2-in-10 chance
    // against 1 in 10 for every other entry.
    val animation = listOf(
      MokoAnimation.of(BodyAnimation.BLOW_A_KISS),
      MokoAnimation.of(BodyAnimation.LAUGHING),
      MokoAnimation.of(BodyAnimation.WAVING),
      MokoAnimation.of(FaceAnimation.HappyBlush),
      MokoAnimation.of(FaceAnimation.Wink),
      MokoAnimation.of(FaceAnimation.TeethSmile),
      MokoAnimation.of(FaceAnimation.Wink),
      MokoAnimation.of(FaceAnimation.CheekyTounge),
      MokoAnimation.of(FaceAnimation.CheekyTounge),
      MokoAnimation.of(FaceAnimation.SurprisedWithHearts),
    ).random()

    return Maybe.just(
      messagesTemplate(coreContext.context, user, store).presentables.random().apply {
        // Overwrites the chosen expression's animation with the drawn one, converted by asChain.
        this.animation = animation.asChain
      }
    )
  }

}
