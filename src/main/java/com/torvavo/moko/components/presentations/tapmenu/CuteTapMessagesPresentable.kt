/*
 * Reacts to a tap on Moko by picking one scripted line, often with body and face animations and
 * reply choices, and handing it to the trigger system. isEligibleQualifier gates on the tap and a
 * chance of 0.4. presentation then builds a MessageTemplate for the user and draws one item at
 * random from its presentables. The template groups lines into generic, affectionate and hungry
 * sets, some limited by time of day or affection. Some replies hide Moko, schedule a later line or
 * nudge a character value.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.Time
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Passes Triggerable a 12-minute frequency and sets it latched; Triggerable applies both.
 */
object CuteTapMessagesPresentable :
  Triggerable(
    frequency = 12, frequencyUnit = TimeUnit.MINUTES,
    isLatched = true
  ) {
  override fun isEligibleQualifier(
    newEvent: Action,
    eventStore: ActionStore,
    core: CoreContext,
    user: User
  ): Boolean {
    // Only an OnMokoTapAction qualifies, and that check is handed to withChance with 0.4 as the
    // chance.
    return withChance(newEvent is OnMokoTapAction, 0.4)
  }

  /**
   * Builds a new anonymous template on each call; context is captured so that replies can schedule
   * later lines.
   */
  @Suppress("RemoveExplicitTypeArguments")
  fun messagesTemplate(
    context: Context,
    user: User,
    store: ActionStore
  ): MessageTemplate = object : MessageTemplate(user) {
    // Each entry is either a single line or a withAnyDialog, whose pairs map a reply label to the
    // next expression. Pairs can nest, as under "What sport". The last medal reply is guarded by
    // given on affection above 0.65, and listOfNotNull drops any entry that ends up null.
    override fun generic() = listOfNotNull<Any>(
      animatedWith(
        msg = "I'll touch your finger",
        body = BodyAnimation.TOUCHING_SCREEN,
        face = FaceAnimation.HappyClosedEyes
      ),
      withAnyDialog(
        animatedWith(
          msg = "I poke you too!",
          body = BodyAnimation.TOUCHING_SCREEN,
          face = FaceAnimation.Laughing
        ),
        "\uD83E\uDD2C" to
            animatedWith("You! \uD83E\uDD2C\uD83E\uDD2C\uD83E\uDD2C #anime_angry", BodyAnimation.ANGRY, FaceAnimation.Angry),
        "\uD83E\uDD2D" to
            animatedWith("\uD83E\uDD2D What! #tsundere", BodyAnimation.SHY, FaceAnimation.CutelyUnsatisfied),
      ),

      withAnyDialog(
        animatedWith(
          "What! Who was that? \uD83D\uDCAA",
          body = BodyAnimation.NERVOUS,
          face = FaceAnimation.Fear
        ),
        "\uD83D\uDC79" to
            with("\uD83D\uDE31 #anime_crying") { CharacterType.HAPPINESS.mutate(-0.02) },
        "\uD83D\uDE18" to
            animatedWith("\uD83D\uDC7F No, no, no! You're my friend!", BodyAnimation.NO_NO_NO, FaceAnimation.Laughing),
      ),

      withAnyDialog(
        animatedWith(
          msg = "Oh, did you know? I also got a gold medal...",
          body = BodyAnimation.EXCITEMENT,
          face = FaceAnimation.HappySurprise
        ),
        "What sport" to withAnyDialog(
          animatedWith("Haha, battery eating \uD83D\uDE05", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappySurprise),
          "Yeah, true" to animatedWith("Hey! Are you saying I'm fat?! #anime_cute", BodyAnimation.THREATENING, FaceAnimation.Angry)
        ),
        "Show me" to animatedWith("No, mine!", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush),
        "I'll steal" to animatedWith("I steal your heart!", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush),
        ("You are my medal" to animatedWith("My cutie!!! \uD83E\uDD70", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush))
          .given(user.character.affection > 0.65)
      ),
    )

    // Three entries are guarded by Time.isNight() and one by Time.isMorning(). The poke line and
    // the "You my lovely" dialog carry no guard.
    override fun isAffectionate() = listOfNotNull<Any>(
      withAnyDialog(
        "I miss you. Let's go sleep \u263A\uFE0F #hug",
        "Let's go \uD83E\uDD70" to PresentableExpression.empty.with {
          // Choosing to sleep hides Moko at once, and the empty expression means nothing further
          // is said.
          MokoCommands.emit(HideMoko())
        },
        "Not yet" to with("\uD83D\uDE34 I'm going to sleep. Don't stay late!") {
          // Moko hides first, and then a reminder line is scheduled for 20 minutes later.
          MokoCommands.emit(HideMoko())
          animatedWith("So, ready to go to sleep yet?",
            BodyAnimation.DISAPPROVING,
            FaceAnimation.Unsatisfied
          ).schedule(context, 20L, TimeUnit.MINUTES)
        }
      ).given(Time.isNight()),
      "Cutie, let's go sleep \uD83E\uDD70".given(Time.isNight()),
      animatedWith("Good morning cutie! ",
        body = BodyAnimation.TOUCHING_SCREEN,
        face = FaceAnimation.HappyClosedEyes
      ).given(Time.isMorning()),
      animatedWith("I like when you poke me \uD83E\uDD2D", BodyAnimation.SHY, FaceAnimation.SurprisedWithHearts),
      withAnyDialog(
        animatedWith("You my lovely, ${user.name} \uD83E\uDD70 Cute finger", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush),
        "Yours cuter" to animatedWith("Haha, my fingers are mini small", BodyAnimation.LOOK_ITSELF, FaceAnimation.HappyBlush)
      ),
      withAnyDialog(
        animatedWith("Hey, let's go sleep together... or else!", BodyAnimation.THREATENING, FaceAnimation.CutelyUnsatisfied),
        "Or What?" to withAnyDialog(
          animatedWith("OR ELSE", BodyAnimation.THREATENING, FaceAnimation.Angry),
          "OR WHAT?" to animatedWith("That's it! You asked for it!", BodyAnimation.JUMP_KICK, FaceAnimation.Angry).with {
            // After the kick, a scolding line is scheduled one minute later.
            animatedWith(
              "Learned your lesson, huh? #anime_angry",
              body = BodyAnimation.DISAPPROVING,
              FaceAnimation.Unsatisfied
            ).schedule(context, 1, TimeUnit.MINUTES)
          }
        ),
        "Let's go!" to animatedWith("Okaaaay #anime_cute", BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush).with {
          // Agreeing raises AFFECTION by 0.02, the same amount by which the crying reply in the
          // generic set lowers HAPPINESS.
          CharacterType.AFFECTION.mutate(0.02)
        }
      ).given(Time.isNight()),
    )

    // Holds one angry line, with no guard and no reply choices.
    override fun isHungry() = listOfNotNull<Any>(
      animatedWith(
        "No! I'm not your friend! You are not feeding me \uD83D\uDE2D",
        body = BodyAnimation.ANNOYED,
        face = FaceAnimation.Angry
      )
    )
  }

  /**
   * Maybe.just emits exactly one expression per call. The template is rebuilt each time, so
   * user.name and the time and affection guards are read fresh.
   */
  override fun presentation(
    coreContext: CoreContext,
    event: Action,
    store: ActionStore,
    user: User
  ): Maybe<PresentableExpression> {
    // random() throws on an empty list.
    return Maybe.just(
      messagesTemplate(coreContext.context, user, store).presentables.random()
    )
  }

}
