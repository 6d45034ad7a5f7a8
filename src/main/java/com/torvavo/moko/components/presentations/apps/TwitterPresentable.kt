/*
 * Supplies the companion's lines for when the Twitter app triggers it. The object hands that app's
 * package to AppTriggerable, and presentation builds a fresh MessageTemplate for the user and
 * emits one random element of its presentables. The template's generic, isAffectionate and isBored
 * overrides each return plain strings or presentables, some of them animated or carrying nested
 * dialog.
 */
package com.torvavo.moko.components.presentations.apps

import io.reactivex.Maybe
import android.content.Context
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Text
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import java.util.concurrent.TimeUnit
import com.torvavo.moko.user.events.CharacterMutationEvent

object TwitterPresentable: AppTriggerable(
    packageName = AppPackage.twitter.packageName,
    hoursLatch = 32,
    latchUnit = TimeUnit.DAYS
) {
    /**
     * Maybe.just always emits exactly one item and is never empty. random() throws
     * NoSuchElementException if presentables is empty. Because the template is rebuilt on every
     * call, the user's name and Environment.lastGuess are read again each time.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(
        messagesTemplate(coreContext.context, user).presentables.random()
    )

    /**
     * Returns an anonymous MessageTemplate bound to user. The list overrides build their contents
     * when they are called, so string templates reflect the state at that moment.
     */
    fun messagesTemplate(context: Context, user: User): MessageTemplate = object: MessageTemplate(user) {
        // listOfNotNull drops null entries, so the given-guarded lines only appear when
        // Environment.lastGuess is set or the user's bio has Bio.cyberpunk. In the first entry
        // each Text option is paired by to with a follow-up presentable, and that follow-up can
        // offer options of its own.
        override fun generic(): List<Any> = listOfNotNull(
            "Do you follow Elon Musk? 😅 His tweets are so random!".asPresentable.withDialogOf(
                Text("Yes! 😂") to "Eh.... I wish I had a rocket... 🙄 MokoX! #spacex".asPresentable.withDialogOf(
                    Text("🤭 Fly together?") to "Fly me to the moon, Let me play among the stars 😇 #moon".with {
                        // The block attached with with first emits a CharacterMutationEvent for
                        // HAPPINESS with 0.02 on Command.userMutationQueue, then plays the
                        // TeethSmile face.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                        FaceAnimation.TeethSmile.play()
                    },
                    Text("Scary!") to "No, it's okay. I will be next yo you #hug".animatedWith(
                        BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise
                    )
                ),
                Text("No") to "Ha-ha, it's entertaining! 😀 #elon_musk".asPresentable
            ),
            "My tweet of the day: ${user.name} gave me ${Environment.lastGuess} today. 😋".animatedWith(
                FaceAnimation.HappySurprise
            ).given(
                Environment.lastGuess.notNull()
            ),
            "Oh, you liked Cyberpunk 2077 right? I'm following their Twitter account, it's pretty fun! #cyberpunk_2077".given(
                user.character.bio.has(Bio.cyberpunk)
            ),
            "Tweet-tweet. 😝 You should tweet a photo of ${Environment.lastGuess}! ".animatedWith(
                BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise
            ).given(
                Environment.lastGuess.notNull()
            ),
            "😈 You can follow only me!",
            "Stop using Twitter, cutiepie! It's time to sleep! 😴".animatedWith(
                BodyAnimation.DISAPPROVING,
                FaceAnimation.CutelyUnsatisfied
            ),
            "I only follow Elon Musk on Twitter. Such a troll!".animatedWith(
                BodyAnimation.ARM_GUESTURE
            )
        )

        // Only one line is offered here, and it interpolates user.name.
        override fun isAffectionate(): List<Any> = listOf(
            "${user.name}! You can follow only me! 😈 Nobody else!"
        )

        // The single bored line pairs the angry body animation with the angry face.
        override fun isBored(): List<Any> = listOf(
            "I'm bored... Stop tweeting and play with me...".animatedWith(
                BodyAnimation.ANGRY,
                FaceAnimation.Angry
            )
        )
    }
}
