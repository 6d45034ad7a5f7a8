/*
 * Reacts to the Netflix app by picking one random scripted conversation for the character to
 * present. presentation() builds a MessageTemplate for the current user on each call and takes a
 * random entry from its presentables. The template's generic() lists one opening dialog plus
 * questions that depend on the user's bio genres or affection. Answer branches emit character
 * mutation events on Command.userMutationQueue, play face or body animations, and schedule
 * follow-up lines days later through the Context passed in.
 */
package com.torvavo.moko.components.presentations.apps

import android.content.Context
import com.torvavo.moko.Command
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Opinion
import com.torvavo.moko.components.presentations.bio.Text
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * A singleton tied to the Netflix package name from AppPackage.
 */
object NetflixPresentable  :  AppTriggerable(AppPackage.netflix.packageName, 32L){
    /**
     * Only the Android context from coreContext and the user feed into the chosen expression.
     */
    override fun presentation(
        coreContext: CoreContext,
        event : Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {

        // The template is built here on each call, so its conditions see the user's bio and
        // affection as they are now. random() throws NoSuchElementException if presentables is
        // empty, and that exception is raised before any Maybe exists.
        return Maybe.just(messagesTemplate(coreContext.context, user).presentables.random())
    }

    /**
     * The answer callbacks capture context so they can schedule their follow-up presentations
     * later.
     */
    fun messagesTemplate(context: Context, user : User) : MessageTemplate {
        return object : MessageTemplate(user) {
            /**
             * listOfNotNull keeps only non-null entries, so a given(...) entry that yields null is
             * left out. The Netflix greeting dialog is the only entry listed without a condition.
             */
            override fun generic(): List<Any> = listOfNotNull(
                withDialogOf(
                    "Oh, cool - Netflix time! What are we watching?".asPresentable,
                    Text("Not sure yet") to withDialogOf(
                        "\uD83D\uDE19 How about we watch something from Ghibli?".asPresentable,
                        Text("Okay, let's check!") to with( "Yey! I'll sit here then \uD83D\uDE0A") {
                                // The Ghibli branch adds 0.02 happiness before the smile animation
                                // plays.
                                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                                FaceAnimation.TeethSmile.play()
                            },
                        Text("I don't like Ghibli") to "Oh, okay! Let's see what else they have".asPresentable
                    ),
                    Text("Secret!") to "Oh, I like surprises! \uD83D\uDE17".asPresentable
                ),
                given(withAnyDialog(
                    "Oh, do you like to watch comedies?",
                    Opinion.Positive("Yes, I love comedies!", Bio.genres, "comedy") to with("Yeey, me too! \uD83E\uDD29") {
                        // The comedy question is listed only while the bio has no "comedy" genre
                        // entity. A positive answer adds 0.02 happiness and queues two follow-ups,
                        // 3 and 13 days out.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                        NetflixPresentable.animatedWith("As you like comedies, how about we watch something funny!", BodyAnimation.POINTING_BEHIND, FaceAnimation.HappySurprise).schedule(
                            context,  3L, TimeUnit.DAYS
                        )
                        NetflixPresentable.animatedWith("Did you know, my favorite comedy is Ace Ventura! It's really funny #ace_ventura", BodyAnimation.LAUGHING, FaceAnimation.HappySurprise).schedule(
                            context, 13L, TimeUnit.DAYS
                        )
                    },
                    Opinion.Negative("Not really...", Bio.genres, "comedy") to "Oh, I don't like them too much as well \uD83D\uDE08"
                ), !user.character.bio.hasEntity(Bio.genres, "comedy")),
                given(withAnyDialog(
                    "${user.name}-san! Do you like to watch horror movies?",
                    Opinion.Positive("Oh, yes!", Bio.genres, "horror") to with("OMG but they are so scary \uD83D\uDE35 #anime_scared") {
                        // The horror question is listed only while the bio has no "horror" genre
                        // entity. A positive answer raises adventure instead of happiness and also
                        // schedules follow-ups at 3 and 13 days.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.ADVENTURE, 0.02))
                        NetflixPresentable.animatedWith("\uD83D\uDC79 You said you liked horror movies! How about we watch something scarrrryyy!", BodyAnimation.POINTING_BEHIND, FaceAnimation.Talking).schedule(
                            context,  3L, TimeUnit.DAYS
                        )
                        NetflixPresentable.animatedWith("\uD83D\uDC79 I think we should watch some horror movies, ${user.name}! My live's been too easy!", BodyAnimation.POINTING_BEHIND, FaceAnimation.TeethSmile).schedule(
                            context, 13L, TimeUnit.DAYS
                        )
                    },
                    Opinion.Negative("Not really...", Bio.genres, "horror") to "That's good... because I'm forced to watch whatever you watch!"
                ), !user.character.bio.hasEntity(Bio.genres, "horror")),
                given(withAnyDialog("Yey, netflix! Two things I love, you and Netflix!",
                    "I love you too!" to with("\uD83E\uDD70") {
                        // This dialog is listed only when affection is strictly above 0.7, so 0.71
                        // includes it and 0.7 leaves it out. The affectionate reply adds 0.02
                        // affection, while the other reply only plays the PUNCH animation.
                        Command.userMutationQueue.emit(
                            CharacterMutationEvent(CharacterType.AFFECTION, 0.02)
                        )
                    },
                    "I like Netflix more!" to animatedWith("\uD83D\uDE08 Wanna fight?", BodyAnimation.PUNCH)
                ), user.character.affection > 0.7)
            )
        }
    }
}
