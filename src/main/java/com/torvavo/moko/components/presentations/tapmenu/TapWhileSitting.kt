/*
 * Answers a tap on Moko while it sits with one reply drawn from a pool, where some replies depend
 * on the user's happiness, hunger or affection. isEligibleQualifier decides whether a tap
 * qualifies. messagesTemplate builds the pool from the current User on every call, and
 * presentation picks one entry from it. One reply also schedules a follow-up dialog, pushed
 * through BootService.presentationEmitter five seconds after it runs.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import android.os.Handler
import com.torvavo.moko.BootService
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * After firing, this is suppressed for 20 hours.
 */
object TapWhileSitting : Triggerable(frequency = 20, frequencyUnit = TimeUnit.HOURS) {
    /**
     * Needs both a tap action and core.isSitting; 0.35 goes to withChance with that check, so not
     * every sitting tap qualifies.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance(newEvent is OnMokoTapAction && core.isSitting, 0.35)

    /**
     * Only user is read inside the template, for the stat conditions and the name in one line;
     * context and store are unused here. A new template is built per call, so stats are read at
     * that moment.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore) =
        object : MessageTemplate(user) {
            // Six entries go through given, and filterNotNull removes any null entries at the end.
            // The other 12 entries are always kept, so the pool has between 12 and 18 lines
            // depending on the user's stats.
            override fun generic() = listOf(
                "I'm sitting here, don't disturb me... 😒",
                "I'm busy here... shhh... 😒",
                "I'm watching your screen... be quiet.",
                this@TapWhileSitting.animatedWith("What what what what! Let me sit for a while!",
                    BodyAnimation.ANGRY,
                    FaceAnimation.Angry
                    ).given(user.character.happiness < .3),
                "Let me sit for a while... no power... too hungry... " given (user.character.hungriness < .3),
                "Oh, is it a back massage? I like it 😁",
                "Nice massage 😍 I need it!",
                "Don't want to talk to you... let me be." given (user.character.happiness < .2),
                "No, let me be." given (user.character.happiness < .2),
                "Stop poking my back, ${user.name}! 😄",
                "Who is that?",
                "mmm?",
                this@TapWhileSitting.animatedWith(
                    "Wah, you scared me! I was watching the pixels...",
                    BodyAnimation.NERVOUS,
                    FaceAnimation.Fear
                ),
                "Not talking to you. Feed me first!" given (user.character.hungriness < .2),
                "Hey, you sneaky perv. 🤭 touching my back!" given (user.character.affection > .8),
                "Hmmm? I'm busy",
                this@TapWhileSitting.with("Wait... give me a second...") {
                    // Follow up with a dialog after a short pause
                    Handler().postDelayed({
                        // The dialog is emitted on its own because this reply's Maybe has already
                        // been returned by then. It opens with a line, offers one question, and
                        // answers that question with the animated pixels reply.
                        BootService.presentationEmitter.onNext(
                            this@TapWhileSitting.withAnyDialog(
                                this@TapWhileSitting.asPresentable("Yeah? What's up?") {
                                    // Set only on the dialog's opening line, not on the question's
                                    // answer.
                                    forceThrough = true
                                },
                                "What were you doing?" to this@TapWhileSitting.animatedWith(
                                    "Watching your screen. I love pixels :) I think one of them is missing...",
                                    BodyAnimation.HAPPY,
                                    FaceAnimation.Laughing
                                )
                            )
                        )
                    }, 5000)
                },

                "Shhhh.... busy! 🤫"


            ).filterNotNull()

            // Returns nothing, so this template adds no hunger lines of its own; hunger only
            // appears through the hungriness-gated generic lines.
            override fun isHungry(): List<Any?> = listOf()
        }

    /**
     * Each tap picks one surviving line uniformly at random and wraps it in Maybe.just.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> =
        Maybe.just(messagesTemplate(coreContext.context, user, store).presentables.random())
}
