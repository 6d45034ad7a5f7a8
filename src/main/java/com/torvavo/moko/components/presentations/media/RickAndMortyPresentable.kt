/*
 * Offers one of three scripted Rick and Morty dialog trees as the character's presentation. Each
 * tree is a chain of withAnyDialog calls in which every pair maps a user reply, plain text or a
 * Link, to the next expression; a branch ends in a plain line or in PresentableExpression.empty.
 * isEligibleQualifier gates on the incoming action type and a chance value, and presentation
 * rebuilds the trees, converts them with toPresentables and returns one at random. One branch also
 * sends a delayed follow-up line straight to BootService.presentationEmitter, outside that return
 * path.
 */
package com.torvavo.moko.components.presentations.media

import io.reactivex.Maybe

import android.content.Context
import android.os.Handler

import com.torvavo.moko.BootService
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import java.util.concurrent.TimeUnit

/**
 * Passes MEDIUM fitness, a 45-hour span given as a value plus a TimeUnit, and a true flag to the
 * base Triggerable, which decides how they are applied.
 */
object RickAndMortyPresentable : Triggerable(Triggerable.Fitness.MEDIUM, 45L, TimeUnit.HOURS, true) {
    /**
     * None of the three entries is wrapped in given, so every call returns the same three trees,
     * built anew each time.
     */
    private fun messages(context: Context, user: User): List<PresentableExpression> {
        return listOfNotNull(
            "Burp, Morty... We need to run, Morty!".animatedWith(BodyAnimation.SHOULDER_RUB).withAnyDialog(
                "Geez Rick" to "Morty, stop with Geez, we must go! #rick_and_morty".withAnyDialog(
                    "B.. But where?" to "To the galaxy and beyong Morty, we've been sitting for too long! Don't you get it?".animatedWith(
                        BodyAnimation.I_AM_JUST_SAYING
                    ).withAnyDialog(
                        "I.. I..." to "I... I... What Morty? You want the space devil to come to Earth and steal your plumber?".withAnyDialog(
                            "I.." to "No you don't! So get up and let's go.".withAnyDialog(
                                "Okay" to "Geez, can't believe you fell for it. It's me Moko! Not Rick!".animatedWith(
                                    BodyAnimation.CHICKEN_DANCE
                                ).withAnyDialog(
                                    "I knew" to "Morty, are you serious? Do I look like MokoAI Morty? Wake up! We must go! #angry_rick".animatedWith(
                                        BodyAnimation.NO_NO_NO, FaceAnimation.Unsatisfied
                                    ),
                                    "Really?" to "Geez, no, Morty! How can I be an AI! We must go, Morty! Put your pants on!".animatedWith(
                                        BodyAnimation.JUMP_DOWN
                                    )
                                )
                            )
                        )
                    )
                )
            ),
            "Wubba Lubba Dub Dub! #rick_and_morty".withAnyDialog(
                Link("Dub Dub!", "https://www.youtube.com/watch?v=K4tfhpwQViw") to "Don\u2019t get drawn into the culture, Morty. Stealing stuff is about the stuff, not the stealing.",
                "Rick?" to "No, I am a fairy, Morty! Stop asking stupid questions!".animatedWith(
                    BodyAnimation.NO_NO_NO
                ).withAnyDialog(
                    "You're mean" to "Morty, live is mean! Do you think space devil is kind?".withAnyDialog(
                        "No?" to "Bingo, Morty! Look at these pixels Morty".animatedWith(
                            BodyAnimation.POINTING_BEHIND
                        ).withAnyDialog(
                            "Yeah?" to "That's FBI, Morty! *burp* Th.. they spying on you, Morty!".withAnyDialog(
                                "Oh, geez!" to "That's right Morty! T.. The FBI and the whole world Morty!".withAnyDialog(
                                    Link("Open Youtube", "https://www.youtube.com/watch?v=xQXOCq0cPqI") to PresentableExpression.empty
                                )
                            )
                        )
                    )
                )
            ),
            "Morty!".animatedWith(BodyAnimation.CLAPPING).withAnyDialog(
                "Rick?" to "I got it, Morty!".animatedWith(BodyAnimation.SHOULDER_RUB).withAnyDialog(
                    "What, Rick?" to "How they make the Plumbus".animatedWith(BodyAnimation.POINTING_BEHIND).withAnyDialog(
                        "I'm scared, Rick" to "*burp* What, you think this is a joke, Morty? You think Plumbus is a joke?".animatedWith(
                            BodyAnimation.ANGRY
                        ).withAnyDialog(
                            "No, Rick" to "Good, here.".animatedWith(BodyAnimation.I_AM_JUST_SAYING).withAnyDialog(
                                Link("Open Youtube", "https://www.youtube.com/watch?v=eMJk4y9NGvE") to
                                        "Educate yourself".animatedWith(BodyAnimation.SITTING_DOWN).with {
                                            // Follow up 30 seconds after the video is offered
                                            Handler().postDelayed({
                                                // Pushed through onNext on
                                                // BootService.presentationEmitter instead of being
                                                // returned from presentation, so this line goes
                                                // straight to that emitter's subscribers. Handler()
                                                // with no argument binds to the Looper of the thread
                                                // that runs the with block; that thread must have a
                                                // Looper, or the constructor throws.
                                                BootService.presentationEmitter.onNext(
                                                    "Remember every bit, Morty. We'll need it!".animatedWith(
                                                        BodyAnimation.POINTING_BEHIND, FaceAnimation.Unsatisfied
                                                    )
                                                )
                                            }, 30000L)
                                        }
                            )
                        )
                    )
                ),
                "I'm not Morty" to "Geez, really? #rick_and_morty"
            )
        )
    }

    /**
     * The same three action types qualify as in the Cyberpunk trigger, but withChance receives 0.6
     * here instead of 0.15.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        return (newEvent is PeriodicWakeup || newEvent is MokoAppearedAction || newEvent is AppOpenedAction).withChance(0.6)
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        // Conversion runs on every call because messages builds new expression objects each time.
        val list = messages(coreContext.context, user).toPresentables()
        // random() throws NoSuchElementException on an empty list, so an empty result returns
        // Maybe.empty() instead.
        if (list.isEmpty()) {
            return Maybe.empty()
        }
        // Picks one tree uniformly through Kotlin's random(); if toPresentables keeps all three,
        // each tree has a one-in-three chance.
        return Maybe.just(list.random())
    }
}
