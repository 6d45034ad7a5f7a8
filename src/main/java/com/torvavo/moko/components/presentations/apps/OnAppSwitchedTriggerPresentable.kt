/*
 * Supplies the chatter the character shows when a watched app is opened, keyed to the Spotify
 * package name and the value 33 passed to AppTriggerable. isEligibleQualifier decides whether a
 * new action qualifies. presentation then builds a fresh MessageTemplate for the user and returns
 * one random entry of its presentables, wrapped in a Maybe. The template holds generic lines and
 * hunger lines. Some of them are branching dialogs whose answers attach blocks that emit character
 * mutations through the shared user mutation queue.
 */
package com.torvavo.moko.components.presentations.apps

import io.reactivex.Maybe

import com.torvavo.moko.Command
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import java.util.Locale

object OnAppSwitchedTriggerPresentable :
    AppTriggerable(AppPackage.spotify.packageName, 33) {

    /**
     * Only the type of the new action matters here; the store, core context and user are not read.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // withChance receives whether the action is an AppOpenedAction, plus 0.1, so any other
        // action type passes false in.
        return withChance(newEvent is AppOpenedAction, 0.1)
    }

    /**
     * A new anonymous template is built on every call and captures user, so lines such as the
     * hunger greeting read the current name when the list is built.
     */
    fun messagesTemplate(user: User): MessageTemplate = object : MessageTemplate(user) {

        // listOfNotNull drops null entries. Each withAnyDialog takes an opening line followed by
        // answer-to-reply pairs, and a reply may itself be another withAnyDialog, which gives the
        // nested follow-up under I DON'T!.
        override fun generic(): List<Any> = listOfNotNull(
            "So, what should we do? Let's play! #excited",
            withAnyDialog(
                "It's ${Time.ofTheDay().name.lowercase(Locale.getDefault())} already and you're just playing your phone!",
                "*pat-pat*".to(
                    animatedWith(
                        "Well... \uD83D\uDE33 Okay.. fine.. you can play...",
                        FaceAnimation.CutelyUnsatisfied
                    )
                ),
                "I DON'T!".to(
                    withAnyDialog(
                        animatedWith("Don't yell at me!! \uD83D\uDE21", FaceAnimation.SeriousUnsatisfied),
                        "Don't talk back!".to(
                            animatedWith(
                                "YOU!! I'm the one who knocks! \uD83E\uDD2C",
                                MokoAnimation(BodyAnimation.PUNCH, FaceAnimation.Angry)
                            )
                        ),
                        "Sorry...".to(
                            animatedWith(
                                "\uD83D\uDE24",
                                FaceAnimation.Unsatisfied
                            )
                        )
                    )
                )
            ),
            withAnyDialog(
                "\uD83D\uDE34 so bored...",
                "Give a snack".to(
                    animatedWith("What! Bananas!", BodyAnimation.EXCITEMENT).with({
                        FX.Spawn("banana", 10)
                        // The snack answer in the generic list raises FOOD by 0.01, half of the
                        // 0.02 that the same answer gives in the hunger list.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.01))
                    })
                ),
                "*poke*".to(
                    animatedWith("Hey! \uD83D\uDE02 I will poke your face! \uD83D\uDE08", BodyAnimation.PUNCH)
                ),
            )
        )

        override fun isHungry(): List<Any> = listOfNotNull(
            withAnyDialog(
                "${user.name}... I am hungry...",
                "Give a snack".to(
                    animatedWith("What! Banananana!", BodyAnimation.EXCITEMENT).with({
                        FX.Spawn("banana", 4)
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FOOD, 0.02))
                    })
                ),
                "Hello, hungry".to(
                    animatedWith("DAD! \uD83D\uDE08", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.HappySurprise)
                ),
                "No food for you!".to(
                    animatedWith("\uD83D\uDE1F\uD83D\uDE1F\uD83D\uDE1F", FaceAnimation.SeriousUnsatisfied).with({
                        // Refusing food is the only branch in this file that lowers a stat,
                        // emitting AFFECTION at -0.02.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.02))
                    })
                ),
            )
        )
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // random() picks uniformly from the presentables; if that list were empty it would throw
        // NoSuchElementException rather than return an empty Maybe.
        return Maybe.just(messagesTemplate(user).presentables.random())
    }
}
