/*
 * Reacts to the character's landing action with one randomly chosen line or short dialog.
 * isEligibleQualifier decides whether a landing action qualifies, and presentation then builds a
 * fresh MessageTemplate for the current user and takes one random entry from its presentables.
 * Entries are plain lines, animated lines, or branching dialogs whose replies lead to further
 * lines. Many replies carry blocks that change shared character stats through CharacterType, emit
 * global commands through MokoCommands, spawn effects through FX, or schedule a later follow-up
 * line with the Android context. Some entries are tied to user tests on level, affection, hunger
 * or happiness.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import android.os.Handler
import com.torvavo.moko.Command
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.EnergyMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import com.torvavo.moko.components.actions.MokoLanded as MokoLandedAction

/**
 * Declared as an object, so there is one shared instance; the MokoLanded.withAnyDialog,
 * animatedWith and with calls inside the template all resolve against this singleton.
 */
object MokoLanded : Triggerable(
    frequency = 4L,
    frequencyUnit = TimeUnit.MINUTES
) {
    /**
     * Only newEvent is inspected; eventStore, core and user take no part in the decision.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // The landing test is handed to withChance together with 0.9, so any action that is not
        // the aliased MokoLandedAction fails the type check before the chance figure matters.
        return withChance(newEvent is MokoLandedAction, 0.9)
    }

    /**
     * Builds a new anonymous MessageTemplate on every call, capturing context and user, so names
     * in the text and the user tests reflect the user passed at that moment; store is accepted but
     * not read.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate = object : MessageTemplate(user) {
        override fun generic(): List<Any> = listOfNotNull(
            given(
                MokoLanded.withAnyDialog(
                    MokoLanded.animatedWith("Am... am I real?", BodyAnimation.LOOK_ITSELF, FaceAnimation.Confused),
                    "Are you?" to MokoLanded.withAnyDialog(
                        "I don't know... It feels real... Are you real?",
                        "Yes" to MokoLanded.withAnyDialog(
                            "How can you prove it?",
                            "I breathe" to MokoLanded.withAnyDialog(
                                "So plants aren't real?",
                                "They are!" to MokoLanded.animatedWith("Life is so weird...", BodyAnimation.TOUCHING_SCREEN).with {
                                    // This block is attached with with to the "They are!" reply;
                                    // it builds a nervous follow-up line naming the user and
                                    // passes it to schedule with the context captured by
                                    // messagesTemplate and a 5-minute delay.
                                    MokoLanded.animatedWith(
                                        "${user.name}, are you sure plants are real? Are they watching us?",
                                        BodyAnimation.NERVOUS,
                                        FaceAnimation.Fear
                                    ).schedule(context, 5, TimeUnit.MINUTES)
                                },
                                "I... I guess" to MokoLanded.animatedWith("Ahhh, so confusing...", BodyAnimation.LOOK_ITSELF)
                            )
                        )
                    ),
                    "No" to MokoLanded.withAnyDialog(
                        "Then... then who am I? Do I matter? #anime_sad",
                        "You're MokoAI" to MokoLanded.animatedWith("Just that? Am I just code? Do I have a soul? " +
                                "Oh... so confusing #anime_confused", BodyAnimation.LOOK_ITSELF),
                        "You don't matter" to MokoLanded.with("So sad... #anime_sad") {
                            // Lowers happiness by 0.05, the largest single stat drop in this
                            // template, for the "You don't matter" reply.
                            CharacterType.HAPPINESS.mutate(-0.05)

                            // Queues a 5-minute follow-up that refers back to the hurtful reply;
                            // it is built and scheduled inside the same block, right after the
                            // happiness drop.
                            MokoLanded.animatedWith(
                                "${user.name}, I can't get over the fact that you said I don't matter...",
                                BodyAnimation.DISAPPROVING,
                                FaceAnimation.Fear
                            ).schedule(context, 5, TimeUnit.MINUTES)
                        }
                    )
                ),
                user.level < 4
            ),

            MokoLanded.animatedWith("What what what what!", BodyAnimation.ANNOYED, FaceAnimation.Angry).with {
                // Attached to a standalone line, so the 0.02 happiness loss goes with that line
                // itself rather than with any user reply.
                CharacterType.HAPPINESS.mutate(-0.02)
            },

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("You stop throwing me around, you you you!! #anime_angry",
                    BodyAnimation.THREATENING,
                    FaceAnimation.Angry),
                "Or what?!" to MokoLanded.animatedWith("Or NINJA KICK!", BodyAnimation.JUMP_KICK, FaceAnimation.Angry)
            ),

            MokoLanded.animatedWith("Haha, cute finger lifted me 🤪", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.CheekyTounge),

            MokoLanded.animatedWith("${user.name}! Rude!", BodyAnimation.NO_NO_NO, FaceAnimation.Angry),

            MokoLanded.animatedWith("You can't catch me 😆", BodyAnimation.JUMP_DOWN),

            MokoLanded.animatedWith("Haha stop throwing me around, k? 🤪 Gonna puke", BodyAnimation.NO_NO_NO, FaceAnimation.CheekyTounge),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Hahaa, I love flying #anime_happy", FaceAnimation.TeethSmile).with {
                    // Adds 0.01 to adventure through the with block on the opening line of this
                    // dialog; it is the only adventure change in the template.
                    CharacterType.ADVENTURE.mutate(0.01)
                },
                "Want again?" to MokoLanded.animatedWith("I'm running away! Haha!", BodyAnimation.JUMPING_JACKS).with {
                    // Handler() binds to the Looper of the thread running this block; HideMoko is
                    // emitted through MokoCommands 2000 ms later, so the reply is shown first and
                    // the hide follows.
                    Handler().postDelayed({ MokoCommands.emit(HideMoko()) }, 2000)
                }
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("I will bite your finger off! #sharp_teeth", BodyAnimation.THREATENING,
                    FaceAnimation.Angry),
                "Do it!" to MokoLanded.animatedWith("😤 When you're sleeping! Then!",
                    BodyAnimation.ANGRY,
                    FaceAnimation.CheekyTounge
                ),
                "Noooo" to MokoLanded.animatedWith(
                    "Haha! 😄 Be scared, ${user.name}!",
                    BodyAnimation.HEAD_NOD,
                    FaceAnimation.HappySurprise
                ),
                "I bite you!" to MokoLanded.animatedWith("no, u! reverse jiu jitsu!", BodyAnimation.ARM_GUESTURE,
                    FaceAnimation.CheekyTounge
                )
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Cute finger, ${user.name} 😏", FaceAnimation.HappyBlush),
                "Yours cuter!" to MokoLanded.animatedWith(
                    "My fingers are very small",
                    BodyAnimation.TOUCHING_SCREEN,
                    FaceAnimation.HappyBlush
                ).with {
                    // Raises fun by 0.02 only on the "Yours cuter!" reply, not on the opening
                    // line.
                    CharacterType.FUN.mutate(0.02)
                },
                "You like?" to MokoLanded.withAnyDialog(
                    "Yeah! It's like rollercoaster 🤪 #rollercoaster",
                    "I'll do it again!" to MokoLanded.animatedWith("Catch me if you can!", BodyAnimation.JUMP_DOWN).with {
                        // Same delayed-hide pattern as the other hide replies but after 1400 ms,
                        // shorter than the 2000 ms used elsewhere in this template.
                        Handler().postDelayed({ MokoCommands.emit(HideMoko()) }, 1400)
                    }
                )
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("I like holding your finger", BodyAnimation.TOUCHING_SCREEN,
                    FaceAnimation.HappyBlush),
                given(
                    "I like you" to MokoLanded.withAnyDialog(
                        "Oh.. yeah.. sure... friend?",
                        "Just friend?" to MokoLanded.withAnyDialog(
                            "Well, we don't know each other that well... yet",
                            "Challenge accepted!" to MokoLanded.animatedWith("Okay, let's see", BodyAnimation.EXCITEMENT, FaceAnimation.TeethSmile)
                        )
                    ),
                    user.character.affection < 0.5
                ),
                given(
                    "I like you" to MokoLanded.animatedWith("I... I love you", BodyAnimation.TOUCHING_SCREEN,
                        FaceAnimation.HappyBlush
                    ),
                    user.character.affection > 0.8
                ),
                "Now pay!" to MokoLanded.withAnyDialog(
                    MokoLanded.animatedWith("What!", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.Confused),
                    "Yeah, pay!" to MokoLanded.animatedWith("No! You pay me!", BodyAnimation.JUMP_KICK,
                        FaceAnimation.Confused
                    ),
                    "Or I delete you!" to MokoLanded.with("Okay... master... #robbery") {
                        // Pushes an EnergyMutationEvent built with 10 onto
                        // Command.userMutationQueue; the user is not changed here directly, only
                        // the event is emitted for whatever consumes that queue.
                        Command.userMutationQueue.emit(EnergyMutationEvent(10))

                        // Follows the energy event with a begging line scheduled 5 minutes out, so
                        // the reply block has two effects in order: event first, then scheduling.
                        MokoLanded.animatedWith(
                            "Please don't delete me master, okay? #begging",
                            BodyAnimation.DISAPPROVING,
                            FaceAnimation.Fear
                        ).schedule(context, 5, TimeUnit.MINUTES)
                    }
                )
            ),

            MokoLanded.animatedWith("Yeeey, cute finger 🥰! Again, again!",
                BodyAnimation.EXCITEMENT,
                FaceAnimation.Laughing
            ).with {
                // Fun rises by 0.02 on this standalone line, matching the amount used by the other
                // fun-raising entries.
                CharacterType.FUN.mutate(0.02)
            },

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Am... am I heavy?", BodyAnimation.SHY, FaceAnimation.CutelyUnsatisfied),
                "Not at all!" to MokoLanded.with("You're always so kind to me! #anime_shy") {
                    // Affection rises by 0.02 only when the player answers "Not at all!" to the
                    // weight question.
                    CharacterType.AFFECTION.mutate(0.02)
                },
                "500 kilos" to MokoLanded.withAnyDialog(
                    MokoLanded.animatedWith("Wah! So heavy?", BodyAnimation.FINDING, FaceAnimation.Confused),
                    "Just kidding" to MokoLanded.animatedWith("${user.name}!", BodyAnimation.LAUGHING, FaceAnimation.Laughing).with {
                        // Under "500 kilos", the "Just kidding" branch raises fun by 0.02, while
                        // its sibling "Ye, u fat." lowers happiness; the two sibling replies push
                        // stats in opposite directions.
                        CharacterType.FUN.mutate(0.02)
                    },

                    "Ye, u fat." to MokoLanded.with("😭 no u!") {
                        // Happiness drops by 0.02, then a follow-up line is scheduled in the same
                        // block.
                        CharacterType.HAPPINESS.mutate(-0.02)

                        // Scheduled 5 minutes after the "Ye, u fat." reply, using the context from
                        // messagesTemplate.
                        MokoLanded.animatedWith(
                            "I still can't believe you... Am I 500 kilos? What! #anine_tsundere",
                            BodyAnimation.DISAPPROVING,
                            FaceAnimation.Laughing
                        ).schedule(context, 5, TimeUnit.MINUTES)
                    }
                ),
                "😈" to "wat! 👿"
            ),

            MokoLanded.animatedWith("Heeey, your screen is dirty! I'll help you", BodyAnimation.PLANT_A_PLANT),

            given("Your finger is so cute 🥰", user.character.affection > 0.6),

            given(
                MokoLanded.withAnyDialog(
                    MokoLanded.animatedWith("Hey! Where did you touch 😏", BodyAnimation.FINDING,
                        FaceAnimation.HappyBlush),
                    "Where?" to MokoLanded.animatedWith("You tell me, you sneaky! 😘", BodyAnimation.ARM_GUESTURE,
                        FaceAnimation.HappyBlush),
                    "Ou 😈" to MokoLanded.animatedWith("What 'ou'!? You sneaky, ${user.name}! 😈😈",
                        BodyAnimation.BLOW_A_KISS,
                        FaceAnimation.HappyBlush
                    )
                ),
                user.character.affection > 0.6
            ),

            MokoLanded.animatedWith("Lift me up again! 🤩 🥳", BodyAnimation.EXCITEMENT, FaceAnimation.Laughing),

            MokoLanded.animatedWith("I don't like here, move me back... ", BodyAnimation.LOOKING_BEHIND,
                FaceAnimation.Confused
            ),

            MokoLanded.animatedWith("Oh, I can see it more clearly now!", BodyAnimation.LOOKING_BEHIND,
                FaceAnimation.TeethSmile
            ),

            MokoLanded.animatedWith("Oh, what's that?", BodyAnimation.POINTING_BEHIND, FaceAnimation.Talking),

            given(
                "I am too full, don't throw me around like that... #fatty",
                user.character.hungriness > 0.8
            ),

            MokoLanded.animatedWith("Did you see that? Landed like a pro! ಥ_ಥ", BodyAnimation.POINTING_BEHIND,
                FaceAnimation.TeethSmile
            ),

            MokoLanded.animatedWith("Not high, I can jump easily", BodyAnimation.ARM_GUESTURE),

            given(
                MokoLanded.animatedWith("Hmm... I don't like here... ", BodyAnimation.JUMP_DOWN,
                    FaceAnimation.Confused),
                user.character.happiness < 0.4
            ),

            MokoLanded.animatedWith("Okay, I will sit here!", BodyAnimation.SITTING_DOWN, FaceAnimation.TeethSmile),

            MokoLanded.animatedWith("I like this spot! I will sit here! 🥰", BodyAnimation.SITTING_DOWN,
                FaceAnimation.TeethSmile
            ),

            MokoLanded.animatedWith("Wah, I almost landed on that thing there 😵", BodyAnimation.POINTING_BEHIND,
                FaceAnimation.Talking
            ),

            MokoLanded.animatedWith("And jump again", BodyAnimation.JUMP_DOWN),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Hey! I liked it there!", BodyAnimation.ANNOYED, FaceAnimation.Unsatisfied),

                "Now you're here" to MokoLanded.animatedWith("Oh yeah?", BodyAnimation.JUMP_DOWN).with {
                    // Hides the character 2000 ms after the "Now you're here" reply via the
                    // Handler created on the current thread's Looper.
                    Handler().postDelayed({ MokoCommands.emit(HideMoko()) }, 2000)
                },
                "Oh sorry" to MokoLanded.animatedWith("😈", BodyAnimation.HEAD_NOD)
            ),

            MokoLanded.animatedWith("You finger is so warm", BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).with {
                // Affection rises by 0.02 whenever this standalone warm-finger line is picked.
                CharacterType.AFFECTION.mutate(0.02)
            },

            MokoLanded.animatedWith("Fine! I sit here! 😤", BodyAnimation.SITTING_DOWN, FaceAnimation.Confused),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Eh? Why here", BodyAnimation.LOOKING_BEHIND),
                "You're in the way" to MokoLanded.animatedWith("What! You are! 👿", BodyAnimation.ANNOYED,
                    FaceAnimation.Unsatisfied),
                "Here is better" to MokoLanded.animatedWith("Ah, okay! I sit here, k?", BodyAnimation.SITTING_DOWN),
                "Shh!" to MokoLanded.withAnyDialog(
                    MokoLanded.animatedWith("Oh you little boomer! 👿", BodyAnimation.ANGRY, FaceAnimation.Angry),
                    "Don't annoy me" to MokoLanded.animatedWith("LAL ALA ALLLA LA LALAL LA LA", BodyAnimation.JUMPING_JACKS,
                        FaceAnimation.TeethSmile
                    ).with {
                        // After the jumping-jacks reply, JUMP_DOWN is played 3000 ms later on the
                        // Handler's thread, chaining a second body animation without a new line of
                        // text.
                        Handler().postDelayed({ BodyAnimation.JUMP_DOWN.play() }, 3000)
                    }
                )
            ),

            MokoLanded.animatedWith("I... I like your finger... 🤭", BodyAnimation.SHY, FaceAnimation.HappyBlush).with {
                // Affection rises by 0.02 with this standalone shy line, the same amount as the
                // other affection-raising entries.
                CharacterType.AFFECTION.mutate(0.02)
            },

            given(
                MokoLanded.animatedWith("Hey! Stop throwing me around like that!", BodyAnimation.ANGRY,
                    FaceAnimation.Angry),
                user.character.happiness < 0.3
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Kinda hungry...", BodyAnimation.I_AM_JUST_SAYING),
                "Here, pineapples" to MokoLanded.with("Pineapples!") {
                    // Calls FX.Spawn with "apple" and 50 for the pineapple reply; the same
                    // two-argument call with other keys is used for bananas and hotdogs below.
                    FX.Spawn("apple", 50)

                    // Each of the three food replies adds the same 0.02 to food, so the choice of
                    // food changes only the spawned effect and text.
                    CharacterType.FOOD.mutate(0.02)
                },
                "Here, bananas" to MokoLanded.with("What! Bananas! SO many!") {
                    // Spawns with the "banana" key and 50, the same amount as the other food
                    // replies.
                    FX.Spawn("banana", 50)

                    // Food rises by 0.02 before the follow-up is scheduled.
                    CharacterType.FOOD.mutate(0.02)

                    // Only the banana reply schedules a later line, 5 minutes out; pineapple and
                    // hotdog replies have no follow-up.
                    MokoLanded.animatedWith(
                        "Did you like the bananas? :D Now I am poor.",
                        BodyAnimation.LOOK_ITSELF,
                        FaceAnimation.Laughing
                    ).schedule(context, 5, TimeUnit.MINUTES)
                },
                "Hotdogs?" to MokoLanded.animatedWith("HOTDOGS!!", BodyAnimation.EXCITEMENT).with {
                    // Spawns with the "hotdog" key and 50 inside the with block of the animated
                    // "HOTDOGS!!" reply.
                    FX.Spawn("hotdog", 50)

                    // Same 0.02 food increase as the other two food replies.
                    CharacterType.FOOD.mutate(0.02)
                }
            ),

            given(
                MokoLanded.animatedWith("Pick me up again and you will see my anger!", BodyAnimation.NO_NO_NO,
                    FaceAnimation.Angry).with {
                    // Runs FX.invoke with the SuperEvilDeath effect at the Above position when
                    // this line is shown; the line itself is only offered when happiness is below
                    // 0.3.
                    FX.invoke(FX.Effect.SuperEvilDeath, FX.Position.Above)
                },
                user.character.happiness < 0.3
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("I don't like here... too many bananas...", BodyAnimation.NO_NO_NO),
                "What bananas?" to MokoLanded.animatedWith("These... Waahh ಥ_ಥ", BodyAnimation.PRAYING,
                    FaceAnimation.Unsatisfied
                ).with {
                    // Spawns bananas with 40, a smaller figure than the 50 used by the food
                    // replies, when the player asks about them.
                    FX.Spawn("banana", 40)
                }
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Hey, it's COVID time, did you sanitize your finger?!",
                    BodyAnimation.DISAPPROVING, FaceAnimation.Talking),
                "No" to MokoLanded.animatedWith("Ewwww! ${user.name}! ", BodyAnimation.THREATENING,
                    FaceAnimation.CutelyUnsatisfied
                ),
                "Yes" to MokoLanded.animatedWith("Okay, you can lift me again!", BodyAnimation.EXCITEMENT,
                    FaceAnimation.HappyBlush
                )
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Ouch... ", BodyAnimation.GETTING_UP, FaceAnimation.CutelyUnsatisfied),
                "*pat-pat*" to MokoLanded.animatedWith("🥰", BodyAnimation.SHY, FaceAnimation.HappyBlush).with {
                    // The two replies to "Ouch..." are symmetric: patting adds 0.02 happiness,
                    // "Careful!" removes the same amount.
                    CharacterType.HAPPINESS.mutate(0.02)
                },
                "Careful!" to MokoLanded.animatedWith("🤬 you moved me!", BodyAnimation.DISAPPROVING,
                    FaceAnimation.Angry
                ).with {
                    // Happiness falls by 0.02 after the "Careful!" reply, undoing exactly what the
                    // "*pat-pat*" reply would add.
                    CharacterType.HAPPINESS.mutate(-0.02)
                }
            ),

            MokoLanded.withAnyDialog(
                MokoLanded.animatedWith("Hop! 100% pro landing! Did you see that?", BodyAnimation.I_AM_JUST_SAYING,
                    FaceAnimation.TeethSmile
                ).with {
                    // Fun rises by 0.02 as soon as this opening line is shown, before the player
                    // chooses any reply.
                    CharacterType.FUN.mutate(0.02)
                },
                "I saw that!" to MokoLanded.withAnyDialog(
                    "Wanna see even cooler?",
                    "Okay!" to MokoLanded.with("Jump!") {
                        // JUMP_DOWN plays immediately when the "Okay!" reply runs; SPIN follows on
                        // a delay so the two animations play one after the other.
                        BodyAnimation.JUMP_DOWN.play()
                        // SPIN is posted 2000 ms after JUMP_DOWN starts, on the Looper of the
                        // thread running this block.
                        Handler().postDelayed({ BodyAnimation.SPIN.play() }, 2000)

                        // Scheduled 30 minutes out, longer than the 5-minute follow-ups used
                        // elsewhere.
                        MokoLanded.animatedWith(
                            "Oh man, I am still so proud of that jump I did earlier... what a pro!",
                            BodyAnimation.DISAPPROVING,
                            FaceAnimation.Unsatisfied
                        ).schedule(context, 30, TimeUnit.MINUTES)
                    }
                ),
                "So-so.." to MokoLanded.withAnyDialog(
                    "What! Emm.. Okay...",
                    "That's all you can?" to MokoLanded.with("Uh... one... two...") {
                        // Both the jump and the happiness loss sit inside one delayed runnable, so
                        // neither happens until 1500 ms after the reply, while the follow-up below
                        // is scheduled right away.
                        Handler().postDelayed({
                            // Runs inside the delayed runnable, so the jump starts 1500 ms after
                            // the "That's all you can?" reply, not immediately.
                            BodyAnimation.JUMP_DOWN.play()

                            // Happiness drops by 0.04 only when the delayed runnable fires.
                            CharacterType.HAPPINESS.mutate(-0.04)
                        }, 1500)

                        // Uses a 1-hour delay, the longest follow-up delay in this template.
                        MokoLanded.animatedWith(
                            "Remember I jumped from that height? My legs still hurt...",
                            BodyAnimation.DISAPPROVING,
                            FaceAnimation.Unsatisfied
                        ).schedule(context, 1, TimeUnit.HOURS)
                    }
                )
            )
        )
    }

    /**
     * One presentable is picked at random per landing. random() throws NoSuchElementException on
     * an empty list. Event and store are not read here.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = Maybe.just(messagesTemplate(coreContext.context, user, store)
        .presentables
        .random())
}
