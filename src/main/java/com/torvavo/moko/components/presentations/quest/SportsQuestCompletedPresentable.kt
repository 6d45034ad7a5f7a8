/*
 * Reacts to a completed sports quest by building a set of candidate character lines and presenting
 * one of them. isEligibleQualifier lets only SportsQuestCompletedAction events through.
 * presentation then casts the event, passes the quest and user to messages, and reduces the
 * resulting template with pickSingle. Some candidates are wrapped in given with a condition, such
 * as Time.isMorning() or a non-null quest.completionMessage, and listOfNotNull drops the null
 * entries from the list. Several lines attach follow-ups in with blocks that schedule a later
 * message through the Android context.
 */
package com.torvavo.moko.components.presentations.quest

import android.content.Context
import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.SportsQuestCompletedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.extension.to
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

object SportsQuestCompletedPresentable : Triggerable() {
  /**
   * Eligibility depends only on the event's type. The store, core context and user are not
   * consulted.
   */
  override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
    return (newEvent is SportsQuestCompletedAction)
  }

  /**
   * A new template is built on each call, so user.name and quest.completionMessage are read at
   * presentation time.
   */
  fun messages(context: Context, user: User, quest: SportsQuest): MessageTemplate = object : MessageTemplate(user) {
    // Bare strings and animated expressions are mixed in one List<Any>. Dialog entries pair a
    // reply label with the response it leads to.
    override fun generic(): List<Any> = listOfNotNull(
        given(
            withAnyDialog(quest.completionMessage.toString(), "*high-five*" to animatedWith("#high_five", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappySurprise)),
            quest.completionMessage.notNull()
        ),

        given(animatedWith("What a great exercise for this morning! 😀 #happy", BodyAnimation.HAPPY, FaceAnimation.HappySurprise)
            .with {
              "🤝" to animatedWith("Can't wait for the next time! #excited", BodyAnimation.EXCITEMENT)
                  .with {
                    // This sits inside the "🤝" reply's with block, so the message scheduled for 40
                    // hours later is attached to that reply rather than to the opening line.
                    animatedWith("I liked our exercise the other day! We should do that again!", BodyAnimation.DISAPPROVING, FaceAnimation.Unsatisfied).schedule(context, 40, TimeUnit.HOURS)
                  }
            },
            Time.isMorning()),
        animatedWith("Wah! Amazing! 💪 Good job, ${user.name}", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes),

        given(animatedWith("Great morning! ${quest.completionMessage}", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes), Time.isMorning() && quest.completionMessage.notNull()),

        withAnyDialog(
            animatedWith("Amazing exercise! Thank you, ${user.name}! 🤗", BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise),
            "Healthier together!" to animatedWith("Together! 🙌", FaceAnimation.HappyClosedEyes),
            "🤭" to "😀 #high_five"
        ),
        animatedWith("Wow 😱 So tired! No donuts for me anymore!", BodyAnimation.ANNOYED, FaceAnimation.Wink)
        .with {
          // Delayed by 30 minutes after the donut line.
          animatedWith("I promised no donuts... but... I can't live without donuts!", BodyAnimation.DISAPPROVING, FaceAnimation.Unsatisfied).schedule(context, 30, TimeUnit.MINUTES)
        },
        animatedWith("I feel I just burned over 9000 calories! 💪💪", FaceAnimation.Wink),

        given(
            withAnyDialog(
                quest.completionMessage.toString(),
                "🍏" to animatedWith("Apples! Good for re-energizing my body!", BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise)
                    .with {
                      // Spawns the "apple" effect with a count of 10 as part of the "🍏" reply.
                      FX.Spawn("apple", 10)

                      // Emits a FOOD mutation of 0.02 on the shared user mutation queue.
                      Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.02))
                      // The thank-you follow-up is scheduled 5 minutes later.
                      animatedWith("Ah, just wanted to say - those apples helped so much! Thank you!", BodyAnimation.HEAD_NOD, FaceAnimation.HappyBlush).schedule(context, 5, TimeUnit.MINUTES)
                    },
                "*give-water*" to "Stay hydrated! #drink_water"
            ),
            quest.completionMessage.notNull()
        ),

        "We are strong! Team Moko and ${user.name}! #anime_strong "
    )
  }

  override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
    return just {
      // The unchecked cast relies on isEligibleQualifier having admitted only
      // SportsQuestCompletedAction.
      messages(coreContext.context, user, (event as SportsQuestCompletedAction).quest).pickSingle()
    }
  }
}
