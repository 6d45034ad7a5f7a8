/*
 * Turns a Spotify trigger into one spoken line. presentation builds a fresh MessageTemplate for
 * the user and returns one of its presentables, chosen at random. The anonymous template overrides
 * one list per category: generic, isBored, isFull, isPatreonSupporter, isAffectionate, isFun and
 * isSad. Each entry pairs text with a body and face animation chain, and some also emit a
 * CharacterMutationEvent on Command.userMutationQueue to nudge one character stat by a small
 * amount. Entries wrapped in given depend on a condition such as night, morning, evening,
 * Christmas or Halloween, and filterNotNull removes those that drop out.
 */
package com.torvavo.moko.components.presentations.apps

import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe

/**
 * Passes AppTriggerable the package name from AppPackage.spotify and the value 25. As an object,
 * it has a single shared instance.
 */
object SpotifyPresentable : AppTriggerable(AppPackage.spotify.packageName, 25) {

    /**
     * A new anonymous MessageTemplate is made on every call, so user.name, the clock hour and
     * every time or season check are read again each time. Nothing carries over between
     * presentations.
     */
    fun messagesTemplate(user: User): MessageTemplate = object : MessageTemplate(user) {
        // The list has eleven entries: the first three always stay, and the other eight each pass
        // through given. The last of these is a plain string with no animation or stat change, and
        // its text interpolates Environment.lastGuess even when notNull(Environment.lastGuess) is
        // the condition that decides whether given keeps it.
        override fun generic() = listOf(
            with("Let's dance! 🎶 #dance") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
            },
            with("Your music is quite cool, ${user.name}! 🎶 #music") {
                animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise).asChain
            },
            with("${user.name}, let's listen to Dance Monkey! 🎶 #dance_monkey") {
                animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise).asChain
            },
            given(with("${user.name}, I'm too sleepy for music... sshhh 😴") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain

                // A negative amount lowers the stat. Here HAPPINESS falls by 0.02, the same size
                // as the rise the morning line gives.
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.HAPPINESS, -0.02
                    )
                )

            }, Time.isNight()),
            given(with("OMG ${user.name}! It's ${Clock.nowLocal().hourOfDay} o'clock! Too late for Spotify! 😤 #sleeping") {
                // The hour from Clock.nowLocal().hourOfDay is read when this list is built, not when the
                // text is shown.
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied).asChain

                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.HAPPINESS, -0.02
                    )
                )

            }, Time.isNight()),
            given(with("Morning music with my ${user.name}! 😤") {
                // Raises HAPPINESS by 0.02, mirroring the night penalty.
                animation = MokoAnimation(BodyAnimation.MACARENA, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.HAPPINESS, 0.02
                    )
                )
            }, Time.isMorning()),
            given(with("Romantic evening, Spotify, ${user.name} and Moko! 😌") {
                // On a plain evening this is the only entry that raises AFFECTION, by 0.02.
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.AFFECTION, 0.02
                    )
                )
            }, Time.isEvening()),
            given(with("Christmas evening, Spotify, ${user.name} and Moko! 😌") {
                // Its condition needs both Time.isEvening() and Environment.isChristmasTime(), so
                // on a Christmas evening this line and the romantic one above are both kept. It
                // gains 0.03 AFFECTION against 0.02 for the plain evening line.
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.AFFECTION, 0.03
                    )
                )
            }, Time.isEvening() && Environment.isChristmasTime()),
            given(with("We should listen to some spooky music! 😈") {
                // Both Halloween lines depend on the same isHalloweenTime check. This one raises
                // FUN by 0.03 and the next raises ADVENTURE by 0.03.
                animation = MokoAnimation(BodyAnimation.MACARENA, FaceAnimation.ShockBLush).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.FUN, 0.03
                    )
                )
            }, Environment.isHalloweenTime()),
            given(with("👹 Let's listen to some Halloween music, k?") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.ShockBLush).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.ADVENTURE, 0.03
                    )
                )
            }, Environment.isHalloweenTime()),
            given("Oh, I know! Let's listen music about that ${Environment.lastGuess} you showed me!",notNull(Environment.lastGuess))
        ).filterNotNull()

        // No entry here is conditional, so the list needs no filterNotNull. Every line raises FUN
        // by 0.05, the largest single change in this template.
        override fun isBored() = listOf(
            with("😝 Yey! I like your music!") {
                animation = MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.FUN, 0.05
                    )
                )
            },
            with("😝 Music makes me happy!") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.FUN, 0.05
                    )
                )
            },
            with("Finally we are listening to Spotify! 🥳") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.FUN, 0.05
                    )
                )
            }
        )

        // Both lines only animate and change no stat.
        override fun isFull() = listOf(
            with("😇 Full belly, cool music - what can be better?!") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).asChain
            },
            with("😇 Listening to music after food - heaven!") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).asChain
            }
        )

        // The first line raises HAPPINESS by 0.03 and the second raises FUN by 0.02.
        override fun isPatreonSupporter() = listOf(
            with("😘 Patron! I think I should create my own song") {
                animation = MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.HAPPINESS, 0.03
                    )
                )
            },
            with("Patron! Create a Moko Playlist for me! 🤩 ") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.FUN, 0.02
                    )
                )
            }
        )

        // Only the last entry depends on Time.isEvening() and only it changes a stat, AFFECTION by
        // 0.03. Outside the evening, filterNotNull leaves the three unconditional lines.
        override fun isAffectionate() = listOf(
            with("☺️Is this our song?") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).asChain
            },
            with("😙 I like listening to music with you, ${user.name}") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).asChain
            },
            with("🥰🥰 I love your Spotify!") {
                animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush).asChain
            },
            given(with("Spotify, ${user.name} and Moko! Quite romantic 🥰") {
                animation = MokoAnimation(BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes).asChain
                Command.userMutationQueue.emit(
                    CharacterMutationEvent(
                        CharacterType.AFFECTION, 0.03
                    )
                )
            }, Time.isEvening())
        ).filterNotNull()

        // These lines only animate and emit no CharacterMutationEvent.
        override fun isFun() = listOf(
            with("I feel so happy! I like your music 🎶") {
                animation = MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappyClosedEyes).asChain
            },
            with("I am so excited! Let's dance! 🎶") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
            },
            with("Party in da hauusss! \uD83E\uDD73") {
                animation = MokoAnimation(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise).asChain
            }
        )

        // The sad lines use ANNOYED or ANGRY body animations and change no stat.
        override fun isSad() = listOf(
            with("😢 I would rather listen to some sad music...") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.CutelyUnsatisfied).asChain
            },
            with("I feel sad... 😔 And I don't like your music...") {
                animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Angry).asChain
            },
            with("Instead of listening to music, how about play with me? 😞") {
                animation = MokoAnimation(BodyAnimation.ANGRY, FaceAnimation.Angry).asChain
            }
        )
    }

    /**
     * coreContext, event and store are not used. Because Maybe.just takes a value that is already
     * built, the template is made and the entry picked when presentation is called, not when the
     * Maybe is subscribed. random() picks with equal odds and throws NoSuchElementException if
     * presentables is empty, so the Maybe never completes without a value.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> =
        Maybe.just(messagesTemplate(user).presentables.random())
}
