/*
 * Supplies a tap-triggered pool of branching conversations for the character. isEligibleQualifier
 * lets only tap events through, and presentation builds the whole template for the current user
 * and picks one entry at random. Each entry is a withAnyDialog tree: an opening line, then reply
 * labels paired with responses, which may nest further dialogs or run side effects. Those side
 * effects include stat mutations, hide commands and messages scheduled through the Android
 * Context. The template is rebuilt on every presentation, so the user's name, stats, time of day
 * and Environment values are read fresh each time rather than cached.
 */
package com.torvavo.moko.components.presentations.tapmenu

import android.content.Context
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.Time
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.presentations.bio.Text
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import io.reactivex.Maybe
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Passes a frequency of 40 with a unit of minutes to the Triggerable base. As a Kotlin object this
 * is a single shared instance, and the code shown here declares no mutable fields, so every
 * per-call value comes in through the method parameters.
 */
object DefaultTapMenuPresentable : Triggerable(
    frequency = 40L,
    frequencyUnit = TimeUnit.MINUTES,
) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User,
    ): Boolean {
        // The event's type is the only input examined here. Any non-tap event hands false to
        // withChance along with 0.4, while the store, core and user arguments do not enter the
        // decision.
        return withChance(newEvent is OnMokoTapAction, 0.4)
    }

    /**
     * Each call returns a fresh anonymous MessageTemplate bound to the given user. The context is
     * captured by the lambdas that schedule delayed follow-ups, so those follow-ups rely on the
     * Context passed in at build time rather than one looked up later.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore): MessageTemplate = object : MessageTemplate(user) {
        // Each top-level element is one candidate conversation. listOfNotNull drops any element
        // that comes back null from nullify or given, so the candidate count can differ between
        // calls. Examples are the low-happiness entry gated on happiness below 0.25 and the photo
        // entry gated on Environment.lastGuess being non-null. The numbers passed to nullify (0.5,
        // 0.8, 0.6, 0.7 and so on) are handed through per entry as written.
        override fun generic(): List<PresentableExpression> = listOfNotNull(
            // #ukraine start
            nullify(withAnyDialog(
                animatedWith(
                    msg = "Ohh, what's happening in Ukraine is scary.",
                    BodyAnimation.SHOULDER_RUB,
                    FaceAnimation.CutelyUnsatisfied
                ),
                "Don't worry" to animatedWith("I'm happy I live on your phone", BodyAnimation.SITTING_DOWN),
                "*pat-pat*" to animatedWith("Cute. Thank you ${user.name}", BodyAnimation.SITTING_DOWN),
                "You're next!" to animatedWith("\ud83d\ude2d\ud83d\ude2d\ud83d\ude2d ", BodyAnimation.CRYING, FaceAnimation.Fear),

                ), poss = 0.5),
            // #metaverse start
            nullify(withAnyDialog(
                animatedWith("Am I Meta?", BodyAnimation.HAPPY, FaceAnimation.Confused),
                "What's meta?" to animatedWith("I don't know. People are crazy about meta recently... #meta",
                    BodyAnimation.ARM_GUESTURE),
                "You're AI" to withAnyDialog(
                    animatedWith("A cute AI, right?", BodyAnimation.HAPPY),
                    "Ugly" to animatedWith("Uh! You're mean! #tsundere", BodyAnimation.ANNOYED, FaceAnimation.Confused),
                    "Cute" to animatedWith("OKAY! #happy_anime", BodyAnimation.HAPPY, FaceAnimation.CheekyTounge)
                ),
                "You're Meta" to animatedWith("Ohhh! I am the future... pew pew pew",
                    BodyAnimation.CHICKEN_DANCE,
                    FaceAnimation.HappySurprise)
            ), poss = 0.5),
            nullify(withAnyDialog(
                animatedWith("I'm a bit hungry, do you have a snack? #anime_hungry",
                    BodyAnimation.SEARCHING_POCKETS,
                    FaceAnimation.Confused),
                "Give Pineapple" to animatedWith("Oh! What's this? Edible?", BodyAnimation.HAPPY).with {
                    FX.Spawn("apple", 10)
                },
                "Give Banana" to animatedWith("Banannaanana!", BodyAnimation.PLANT_A_PLANT).with {
                    FX.Spawn("banana", 10)
                },
                "Give Pizza" to animatedWith("Omg! Pineapple pizza! The best type!", BodyAnimation.FINDING).with {
                    FX.Spawn("pizza", 10)
                },
                "Give nothing" to animatedWith("\ud83d\ude12 I'll remember that", BodyAnimation.ANNOYED),
            ), poss = 0.8),
            given(
                // low hp
                withAnyDialog(
                    animatedWith("Oh, ${user.name}... Recently I feel a little bit tired...",
                        BodyAnimation.SHOULDER_RUB,
                        FaceAnimation.CutelyUnsatisfied),
                    "Why?" to animatedWith("I don't know... Just sometimes feel little bit moody",
                        BodyAnimation.SITTING_DOWN),
                    "*pat-pat*" to animatedWith("Cute. Thank you ${user.name}", BodyAnimation.SITTING_DOWN),
                ),
                user.character.happiness < 0.25,
            ),
            // poke me!
            withAnyDialog(
                "I will poke you! #poking".asPresentable,
                Text("Okay!") to withAnyDialog(
                    animatedWith("\ud83d\ude08", BodyAnimation.PUNCH, FaceAnimation.Angry),
                    Text("Ouch!") to with("\ud83d\ude08 See! I'm strong!") {
                        // Choosing this reply emits a CharacterMutationEvent for HAPPINESS
                        // carrying 0.02 onto the shared userMutationQueue before the face
                        // animation plays. The mutation is therefore queued even if the animation
                        // call misbehaves afterwards.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                        FaceAnimation.TeethSmile.play()
                    },
                    given(
                        Text("Doesn't hurt") to "I'll delete all your photos of ${Environment.lastGuess}! \u0ca5_\u0ca5 \ud83d\ude21".asPresentable,
                        Environment.lastGuess.notNull(),
                    ),
                    "You hit me \ud83d\ude2d" to animatedWith("\ud83d\ude2d\ud83d\ude2d\ud83d\ude2d Sorry, ${user.name}! #crying", BodyAnimation.CRYING),
                ),
                Text("\ud83d\ude21 Dare you!") to animatedWith("Ohohoho! #karate", BodyAnimation.PUNCH, FaceAnimation.Angry).with {
                    // Same pattern as the happiness reward above, but the 0.02 goes to FUN, and it
                    // is emitted before the smiling face plays.
                    Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.02))
                    FaceAnimation.TeethSmile.play()
                },
                "Please don't!" to animatedWith("Okay \ud83e\udd2d I wouldn't hurt you",
                    BodyAnimation.ARM_GUESTURE,
                    FaceAnimation.HappyClosedEyes)
            ),

            // asking random questions
            withAnyDialog(
                "Sup \ud83d\ude43",
                nullify("\ud83c\udf5f for you!" to withAnyDialog(
                    "${user.name}, Why did you eat my fries? \ud83c\udf5f\ud83c\udf5f #marceline",
                    "Adventure Time!" to "Haha! I am Moko the Human and you're ${user.name} dog! #jake",
                    "?" to "Ah, you don't get the joke! \ud83d\ude05 #adventure_time"
                ), 0.6),

                given("\ud83c\udf83 is here!" to withAnyDialog(
                    "\ud83d\ude08 I'll haunt you!",
                    "Oh, no. \ud83d\ude2d" to withAnyDialog(
                        animatedWith("But I'm a cute ghost! \ud83d\udc7b",
                            BodyAnimation.EXCITEMENT,
                            FaceAnimation.CheekyTounge),
                        given("\ud83d\ude31 Scary!" to "\ud83e\udd2d Especially at night, right?", Time.isNight()),
                        given("\ud83d\ude31 Scary!" to with("\ud83d\ude08 Wait until it's dark!") {
                            // This reply shares its label with the night-only reply just above it.
                            // Which of the two is built depends on Time.isNight() and
                            // Time.isMorning() at the moment the template is constructed. Inside
                            // the lambda the FUN mutation of 0.02 is emitted first, and the
                            // delayed scare is scheduled second.
                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.02))
                            // schedule(context, 12L, TimeUnit.HOURS) sets the punchline for twelve
                            // hours after the reply. For example, a reply at 08:00 in the morning
                            // brings the message back around 20:00. That lines up with the promise
                            // to return once it is dark.
                            animatedWith("Bah! \ud83d\udc79 I promised I'll scare you when it's dark! \ud83d\ude02",
                                BodyAnimation.CHICKEN_DANCE,
                                FaceAnimation.Fear).schedule(context, 12L, TimeUnit.HOURS)
                        }, Time.isMorning()),
                        "\ud83d\ude1d You are!" to with("\ud83e\udd2d I'll haunt you forever then!") {
                            // The haunting reply rewards AFFECTION rather than FUN, again with a
                            // 0.02 value, through the same userMutationQueue used by the other
                            // replies in this dialog.
                            Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, 0.02))
                        },
                    ),
                ), Environment.isHalloweenTime()),

                nullify("I'm bored" to withAnyDialog(
                    with("Hello, bored! I'm Moko! \ud83d\ude02 #oh_you") {
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, 0.02))
                    },
                    "Dad! \ud83d\ude06" to animatedWith("Ah, my bad. Hello, dad! \ud83d\ude32 #lol",
                        BodyAnimation.I_AM_JUST_SAYING,
                        FaceAnimation.Wink),
                    "\ud83e\udd23" to animatedWith("\ud83e\udd73 Here is a funny dance to make you happier!",
                        BodyAnimation.CHICKEN_DANCE,
                        FaceAnimation.HappyClosedEyes)
                ), 0.5),
            ),

            given(
                withAnyDialog(
                    "I liked the photo of ${Environment.lastGuess}! \ud83d\ude05",
                    "Don't laugh!" to "What! It's cute! ${Environment.lastGuess} are cute! \ud83d\ude02",
                    given("Why funny?" to "I mean, I also like ${Environment.mostPopularPhoto}! \ud83d\ude02", Environment.mostPopularPhoto.notNull()),
                    "\ud83e\udd14" to "I'll put it on my wall! \ud83d\ude09 #art_gallery",
                ),
                Environment.lastGuess.notNull(),
            ),
            withShuffledActions(

                withAnyDialog(
                    "How is your ${Time.dayOfWeek().toString().lowercase(Locale.getDefault())}? \ud83d\ude0f",
                    given(
                        "Need coffee!" to "Coffee at night?! NO! \ud83d\ude31",
                        Time.isNight()
                    ),

                    given(
                        "Need coffee!" to "Oyoyoy! Coffee is my AI Juice! #coffee I need as well!",
                        Time.isNight().not()
                    ),
                    "Bad" to withAnyDialog(
                        "Oh... \ud83d\ude31 Is it because I stole your donuts?",
                        "I had donuts?" to animatedWith("Ops! \ud83e\udd2d #secret",
                            BodyAnimation.I_AM_JUST_SAYING,
                            FaceAnimation.EyesWanderAround),
                        "Yes!" to withAnyDialog("Do you want them back?",
                            "Yes" to animatedWith("Okay! Catch!", BodyAnimation.EXCITEMENT).with {
                                FX.Spawn("donut", 30)
                            })
                    ),
                    "Great!" to "I love a great ${Time.dayOfWeek().toString().lowercase(Locale.getDefault())}! \uD83E\uDD73",
                    nullify("Too sleepy" to animatedWith("I know, right? \ud83d\ude34 Maybe some coffee will help? #coffee",
                        FaceAnimation.Wink), 0.4),

                    nullify("Tired" to "\ud83e\udd15 Have some rest, my little ${user.name}", 0.4),
                    nullify("Hungry" to with("\ud83d\ude13 I'll give you my apples!") {
                        FX.Spawn("apple", 30)
                        // The sad follow-up is scheduled 20 minutes after the reply, so it arrives
                        // well after this exchange has ended. It is built from the Context
                        // captured when messagesTemplate ran, and it runs after the FX call made
                        // just before it in the same lambda.
                        animatedWith("Ah... you know... I am out of apple after that incident...",
                            BodyAnimation.DISAPPROVING,
                            FaceAnimation.Unsatisfied).schedule(context, 20L, TimeUnit.MINUTES)
                    }, 0.4),

                    nullify(
                        "\ud83e\udd2e" to withAnyDialog("Huh? What did you do, ${user.name}? \ud83d\ude0f",
                            "\ud83e\udd2b" to animatedWith("\ud83d\ude0f\ud83d\ude0f\ud83d\ude0f\ud83d\ude0f", FaceAnimation.CheekyTounge)),
                        0.2,
                    ),

                    nullify("\ud83d\udca9" to withAnyDialog("So bad  ${Time.dayOfWeek().toString().lowercase(Locale.getDefault())}, huh? \ud83d\ude05 What happened?",
                        "Life happened" to withAnyDialog("I had you had no life \ud83e\udd23",
                            "MOKO!" to "Sorry, sorry \ud83d\ude05"),
                        "\ud83d\ude44" to animatedWith("Well, I am here for you! Let's feel \ud83d\udca9\ud83d\udca9\ud83d\udca9\ud83d\udca9 together! ",
                            BodyAnimation.TOUCHING_SCREEN,
                            FaceAnimation.CheekyTounge),

                        ), 0.2),

                    nullify("I feel loved!" to "Ohohoh! \ud83d\ude08 I hope by me and nobody else! #tsundere", 0.2),

                    given("\ud83d\ude18" to animatedWith("\ud83d\ude18 My cutie ${user.name}! Always happy so see you",
                        BodyAnimation.BLOW_A_KISS,
                        FaceAnimation.HappyClosedEyes),
                        user.character.affection > 0.7),

                    nullify("\ud83d\ude37" to withAnyDialog("Did you get ill? Or just tired? \ud83d\ude15 ",
                        "Tired..." to "A hot cuppa hot chocolate for you #hot_chocolate",
                        "Ill..." to "\ud83e\udd12 Take care of youself! Who will take care of me if you can't use your phone! \ud83e\udd15"),
                        0.3),

                    ),
            ),




            withAnyDialog(
                "I'm a bit hungry, ${user.name}... \ud83d\ude22",
                "\ud83d\udca9" to animatedWith("${user.name}... I am serious...", FaceAnimation.SeriousUnsatisfied)
                    .with {
                        // Unlike the replies above that emit onto Command.userMutationQueue, this
                        // one calls CharacterType.mutate directly. It passes a negative value,
                        // -0.05 to HAPPINESS, so picking this reply lowers the stat instead of
                        // raising it.
                        CharacterType.HAPPINESS.mutate(-0.05)
                    },
                "\ud83c\udf55" to animatedWith("Pizza Time! #pizza", BodyAnimation.EXCITEMENT).with {
                    FX.Spawn("pizza", 20)
                },
                "\ud83c\udf7b" to animatedWith("Hmmm... I don't mind! But first, I need something to eat... :(",
                    FaceAnimation.SeriousUnsatisfied).with {
                    // This reply costs 0.02 FOOD, while the strawberry reply below adds the same
                    // 0.02. The two options move one stat in opposite directions by equal amounts.
                    CharacterType.FOOD.mutate(-0.02)
                },
                "\ud83c\udf53" to animatedWith("I actually love strawberries! \ud83e\udd70 #strawberries", BodyAnimation.SHY).with {
                    // Positive FOOD change of 0.02; together with the -0.02 above, the hunger
                    // dialog's choices can leave FOOD changed by at most 0.02 either way per
                    // reply.
                    CharacterType.FOOD.mutate(0.02)
                },
                "\ud83e\udd7a Me too!" to animatedWith("Let's cry together! \ud83d\ude2d \ud83d\ude2d \ud83d\ude2d #crying_baby ", BodyAnimation.CRYING),
            ).let { withShuffledActions(it) },

            nullify(withAnyDialog(
                animatedWith("\ud83d\ude05 Hey kid, wanna see some memes?", FaceAnimation.EyesWanderAround),
                "How much?" to withAnyDialog(
                    animatedWith("Three potatoes per meme", FaceAnimation.Talking),
                    Link("Deal!", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to animatedWith("Enjoy, buddy!",
                        BodyAnimation.CHICKEN_DANCE,
                        FaceAnimation.Laughing),
                    "Too much" to animatedWith("Well, your loss", BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.Angry),
                    "High grade meme?" to withAnyDialog(
                        animatedWith("It's the best there is, ma man! \ud83d\ude12 #breaking_bad", BodyAnimation.I_AM_JUST_SAYING),
                        Link("Deal!", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to
                            with("*Moko runs away*") {
                                // HideMoko is emitted before the follow-up is scheduled, so the
                                // character leaves right away. The scheduled message then brings
                                // it back one minute later (TimeUnit.MINUTES with 1L) to deliver
                                // the joke.
                                MokoCommands.emit(HideMoko())
                                animatedWith("Did you enjoy your high grade meme? \ud83e\udd23",
                                    BodyAnimation.POINTING_BEHIND,
                                    FaceAnimation.Laughing).schedule(context, 1L, TimeUnit.MINUTES)
                            }),
                ),
                "Is it HQ?" to withAnyDialog("The best quality ever. Heisenberg grade meme. Blue Crystal Meme. \ud83d\ude12",
                    Link("Deal", "https://www.youtube.com/watch?v=dQw4w9WgXcQ") to
                        nullify(with("Enjoy!") {
                            // Same hide-then-return sequence as the other branch. Here the
                            // response is wrapped in nullify with 0.3, so the link option's result
                            // may itself be null when the template is built.
                            MokoCommands.emit(HideMoko())
                            animatedWith("Did you enjoy your high grade meme? \ud83e\udd23 #trollface",
                                BodyAnimation.POINTING_BEHIND,
                                FaceAnimation.Laughing).schedule(context, 1L, TimeUnit.MINUTES)
                        }, 0.3),
                    Link("Open!",
                        "https://upload.wikimedia.org/wikipedia/en/thumb/9/9a/Trollface_non-free.png/220px-Trollface_non-free.png") to
                            nullify(with("Enjoy!") {
                                // Mirrors the preceding link branch with its own 0.3 nullify and
                                // its own one-minute follow-up. Each branch schedules
                                // independently, so each choice produces at most one delayed
                                // message.
                                MokoCommands.emit(HideMoko())
                                animatedWith("Did you enjoy your high grade meme? *troll* #trollface \ud83e\udd23",
                                    BodyAnimation.POINTING_BEHIND,
                                    FaceAnimation.Laughing).schedule(context, 1L, TimeUnit.MINUTES)
                            }, 0.3)
                ),
                "No" to with("\ud83d\ude44 whatever") {
                    // Declining the meme offer lowers FOOD by 0.02 through direct mutate, the same
                    // mechanism used in the hunger dialog above.
                    CharacterType.FOOD.mutate(-0.02)
                }
            ), poss = 0.7)
        )
    }

    /**
     * Builds the template with coreContext.context as the Context and returns one randomly chosen
     * presentable; event and store reach this method but only store is forwarded, and only to
     * messagesTemplate.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User,
    ): Maybe<PresentableExpression> {
        // A new template is constructed on every call, so conditional entries reflect the current
        // time, user stats and Environment values. presentables comes from the MessageTemplate
        // base. Kotlin's random() picks uniformly among its elements and throws
        // NoSuchElementException if the collection is empty.
        val messages = messagesTemplate(
            context = coreContext.context,
            user = user,
            store = store
        ).presentables.random()
        // Maybe.just wraps the chosen expression, so the returned Maybe emits exactly that one
        // value. It never completes empty from this path.
        return Maybe.just(messages)
    }
}
