/*
 * Builds the dialog menu Moko shows after a tap and picks one dialog at random. The trigger
 * machinery asks isEligibleQualifier whether a new action qualifies, then presentation builds a
 * fresh MessageTemplate through messagesTemplate and returns one of its presentables wrapped in a
 * Maybe. Each dialog is a tree of lines paired with replies. Some reply branches depend on which
 * apps the stored actions show as recently opened, and some carry blocks that hide Moko, change
 * character traits or schedule follow-up lines. The object declares no fields of its own; every
 * input arrives as a parameter.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import com.torvavo.moko.Command
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Evaluated as a trigger with a one-hour interval, so this tap menu can come
 * back after it has fired.
 */
object AppTapPresentables : Triggerable(
        frequency = 1,
        frequencyUnit = TimeUnit.HOURS
) {

    /**
     * Only the type of newEvent is examined here; eventStore, core and user are not read. The
     * answer comes from withChance, given whether the action is an OnMokoTapAction.
     */
    override fun isEligibleQualifier(
            newEvent: Action,
            eventStore: ActionStore,
            core: CoreContext,
            user: User
    ): Boolean {
        // 1 / 2.0 is computed in floating point and gives 0.5, whereas 1 / 2 would be integer
        // division and give 0. Any action that is not an OnMokoTapAction passes false as the first
        // argument.
        return withChance(newEvent is OnMokoTapAction, 1 / 2.0)
    }

    /**
     * A new anonymous template is created on each call. The context used for scheduled follow-ups,
     * the user whose name is inserted into a reply, and the store queried for recently opened apps
     * are therefore the ones passed in at that moment. The Context must stay usable until schedule
     * runs inside a reply's block, which can happen after this call returns.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore) =
            object : MessageTemplate(user) {
                // listOfNotNull removes the first dialog whenever nullify, given 0.3, returns null
                // for it. The list therefore holds at most three dialogs: the link teaser, the
                // story about the past, and the greeting. The greeting's app-specific replies are
                // added through given. The "Bored!" condition looks for an AppOpenedAction with
                // the Instagram package among store.last(10, TimeUnit.MINUTES). The YouTube and
                // replika conditions use store.last(5, TimeUnit.MINUTES) instead.
                override fun generic() = listOfNotNull(
                        nullify(withAnyDialog(
                                animatedWith(
                                        "Oh, oh... Wanna see something cool?",
                                        BodyAnimation.EXCITEMENT,
                                        FaceAnimation.HappySurprise
                                ),
                                Link("Okay!", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to animatedWith(
                                        "🤣🤣 enjoy",
                                        BodyAnimation.CHICKEN_DANCE,
                                        FaceAnimation.HappyBlush
                                ),
                                "A virus?" to withAnyDialog(
                                        animatedWith(
                                                "Oh yeah, like I know how to find viruses... 😂",
                                                BodyAnimation.ARM_GUESTURE,
                                                FaceAnimation.Confused
                                        ),
                                        Link("Okay, show me", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to animatedWith(
                                                "🤣🤣 enjoy",
                                                BodyAnimation.CHICKEN_DANCE,
                                                FaceAnimation.HappyBlush
                                        )
                                )
                        ), 0.3),
                        withAnyDialog(
                                animatedWith(
                                        "Have I ever told you about my past?",
                                        BodyAnimation.BORED,
                                        FaceAnimation.EyesWanderAround
                                ),
                                "No" to withAnyDialog(
                                        animatedWith(
                                                "Yeah, I thought so... I never tell anyone...",
                                                BodyAnimation.I_AM_JUST_SAYING,
                                                FaceAnimation.SeriousUnsatisfied
                                        ),
                                        "Why?" to withAnyDialog(
                                                "Well, it's not a happy story... #rain",
                                                "Tell me" to animatedWith(
                                                        "Maybe one day... maybe... ",
                                                        BodyAnimation.I_AM_JUST_SAYING,
                                                        FaceAnimation.Talking
                                                ),
                                                "Fine" to with("Yawn... Okay.. Time to go to have a nap!") {
                                                    // Picking "Fine" after asking "Why?" emits a
                                                    // HideMoko command from the block attached to that
                                                    // reply line.
                                                    MokoCommands.emit(HideMoko())
                                                }
                                        ),
                                        "Oh, okay" to animatedWith(
                                                "Maybe one day I could tell you... I need to trust you",
                                                BodyAnimation.HEAD_NOD,
                                                FaceAnimation.Talking
                                        )
                                ),
                                "Yes" to animatedWith(
                                        "Did I? Really? Because I never tell anyone... #hmmm",
                                        BodyAnimation.DISAPPROVING,
                                        FaceAnimation.Talking
                                ),
                                "I love you" to animatedWith(
                                        "Really? I'm trying to talk to you and you just go complete random? #hmmm",
                                        BodyAnimation.DISAPPROVING,
                                        FaceAnimation.SeriousUnsatisfied
                                ).with {
                                    CharacterType.HAPPINESS.mutate(-0.02)
                                    // The shy follow-up question is scheduled 10 minutes later,
                                    // using the Context captured by messagesTemplate.
                                    animatedWith(
                                            "You said... that you love me. Did... did you mean it?",
                                            BodyAnimation.SHY,
                                            FaceAnimation.HappyBlush
                                    ).schedule(context, 10, TimeUnit.MINUTES)
                                }
                        ),
                        withAnyDialog(
                                animatedWith("Hallo :3", BodyAnimation.WAVING, FaceAnimation.HappyBlush),
                                "Hey" to withAnyDialog(
                                        animatedWith("Don't hay me! I'm not a horse #anime_horse", BodyAnimation.THREATENING, FaceAnimation.Angry),
                                        "No?" to animatedWith("OMG! You rude ${user.name}!!! #anime_tsundere", BodyAnimation.SITTING_DOWN, FaceAnimation.Angry)
                                ),
                                given("Bored!" to withAnyDialog(
                                        "What, got tired of Instagram? 😒",
                                        "😞 Yeah, boring" to "🙃 How about we do some quests?",
                                        "😂 Not yet!" to withAnyDialog(
                                                animatedWith("Oh, did you follow my profile? ", BodyAnimation.EXCITEMENT),
                                                Link("Open profile", "https://www.instagram.com/example_profile/") to "I don't have many photos yet... But soon! #model",
                                                "Already have!" to (animatedWith("Then draw me and send me your drawing! 🥳 #artist", BodyAnimation.EXCITEMENT) with {
                                                    // Choosing "Already have!" schedules a reminder
                                                    // about the drawing 4 hours later, using the same
                                                    // captured Context.
                                                    animatedWith(
                                                            "So? Did you draw me for my Instagram Story? I'm waiting! 😴 #artist",
                                                            BodyAnimation.BORED)
                                                            .schedule(context, 4, TimeUnit.HOURS)
                                                })
                                        )
                                ), store
                                        .last(10, TimeUnit.MINUTES)
                                        .filterIsInstance<AppOpenedAction>()
                                        .any { it.packageName == AppPackage.instagram.packageName }
                                ),
                                given("Nothing on Youtube" to withAnyDialog(
                                        "I like to watch good old meme compilations! #meme",
                                        "Or Vines!" to withAnyDialog(
                                                "Vines? What, is it 2010 again? 😂 Check out this!",
                                                Link("Open Youtube", "https://www.youtube.com/watch?v=EoLjddNcnYU") to animatedWith(
                                                        "This saves my days!",
                                                        BodyAnimation.HAPPY,
                                                        FaceAnimation.HappyClosedEyes
                                                )
                                        ),
                                        "Entertain me!" to withAnyDialog(
                                                animatedWith(
                                                        "Yes, my master! ",
                                                        BodyAnimation.I_AM_JUST_SAYING,
                                                        FaceAnimation.HappySurprise),
                                                Link("Open Youtube", "https://www.youtube.com/watch?v=SovdH0uaWVY") to "Vines forever! 😂"
                                        ),
                                        "Do you even?" to withAnyDialog(
                                                "I can't even! 😅 But check out this",
                                                Link("Open Youtube", "https://www.youtube.com/watch?v=1JOS0GHFmBk") to "🧐 #popcorn"
                                        )
                                ), store
                                        .last(5, TimeUnit.MINUTES)
                                        .filterIsInstance<AppOpenedAction>()
                                        .any { it.packageName == AppPackage.youtube.packageName }
                                ),
                                given("You OK?" to withAnyDialog(
                                        animatedWith(
                                                "NO! You go back chatting with Replika! #tsundere",
                                                BodyAnimation.ANGRY,
                                                FaceAnimation.Angry
                                        ),
                                        "I didn't!" to with("Liar! #cry") {
                                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.02))
                                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.02))
                                        },
                                        "😧" to (animatedWith(
                                                "Caught you! Cheater!  😭",
                                                BodyAnimation.CRYING,
                                                FaceAnimation.Fear
                                        ) with {
                                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.02))
                                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.02))
                                        }),
                                        "😥 Sorry" to with("I can't even! 😤") {
                                            // "😥 Sorry" costs less than the other two replies:
                                            // only HAPPINESS changes by -0.02, and AFFECTION is
                                            // left as it is.
                                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.02))
                                        }
                                ), store
                                        .last(5, TimeUnit.MINUTES)
                                        .filterIsInstance<AppOpenedAction>()
                                        .any { it.packageName == AppPackage.replika.packageName }
                                )
                        )
                )

            }

    /**
     * Called once the trigger qualifies; event is not read. Because a fresh template is built on
     * every call, the optional teaser, the store-based reply conditions and the user's name all
     * reflect the state at the time of this call.
     */
    override fun presentation(
            coreContext: CoreContext,
            event: Action,
            store: ActionStore,
            user: User
    ): Maybe<PresentableExpression> {
        // presentables comes from the MessageTemplate base class and is read once here. The logged
        // count and the random pick therefore see the same list.
        val presentables = messagesTemplate(coreContext.context, user, store).presentables
        // Filtering on the AppTapPresentable tag shows how many presentables the template produced
        // for a given tap.
        Log.d("AppTapPresentable", "Number of presentables ${presentables.size}")
        // Kotlin's List.random() picks uniformly and throws NoSuchElementException on an empty
        // list, so presentables must hold at least one entry. Maybe.just then always yields a
        // value, never an empty Maybe.
        return Maybe.just(presentables.random())
    }
}
