/*
 * Supplies an occasional small-talk prompt for the character. On a qualifying event the object
 * becomes eligible, and presentation then builds a fresh list of conversation trees and returns
 * one of them at random. Each tree is a prompt with nested reply options. Some options carry an
 * Opinion or Property tied to a Bio key, and some run a block that nudges a character trait or
 * schedules a later message, timed from when that block runs, up to 14 days later for the tea
 * question. Most trees are wrapped in given with a condition on the user's bio or traits, so a
 * question leaves the pool once the bio holds the key it asks about. The list is rebuilt on every
 * call, so the user name, bio state and Environment.mostPopularPhoto are read at that moment.
 */
package com.torvavo.moko.components.presentations.bio

import android.content.Context
import android.content.Intent

import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

/**
 * Stateless singleton with no fields of its own, so eligibility and presentation depend only on
 * their arguments, on randomness, and on the user data read at call time.
 */
object IntervalBioPresentable : BioTriggerable() {

    /**
     * Ignores eventStore, core and user; only the runtime type of newEvent feeds the condition.
     */
    override fun isEligibleQualifier(
        newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User
    ): Boolean {
        // The type test accepts three event kinds: periodic wakeup, the character appearing and
        // the app being opened. Any other event gives a false condition. The outcome for a
        // matching event is left to withChance together with the factor 0.1.
        return withChance(
            newEvent is PeriodicWakeup || newEvent is MokoAppearedAction || newEvent is AppOpenedAction,
            0.1
        )
    }

    /**
     * Ignores event and store. The result depends on the user and on the Android context carried
     * by coreContext, which the scheduled messages and the review broadcast below use.
     */
    override fun presentation(
        coreContext: CoreContext, event: Action, store: ActionStore, user: User
    ): Maybe<PresentableExpression> {
        // Filtering by condition already happened inside messages, so this list holds only trees
        // whose condition held. Conditions can overlap: a user who watches anime and has no age
        // stored gets both age questions in the pool, and either one may be picked.
        val messages = messages(coreContext.context, user).toPresentables()
        // Uniform random pick; for example, with four candidates each has a one-in-four chance.
        // The empty check matters because Kotlin's random() throws NoSuchElementException on an
        // empty list.
        return if (messages.isEmpty()) Maybe.empty() else Maybe.just(messages.random())
    }

    // Entries whose condition doesn't hold are null and get dropped
    private fun messages(context: Context, user: User): List<PresentableExpression> = listOf<PresentableExpression?>(
        given(
            command = "${user.name}! Do you like dogs or cats? #kitten".animatedWith(
                FaceAnimation.TeethSmile
            ).withDialogOf(
                Opinion.Positive("Cats", Bio.dogVSCat) to "I also think so! They are so cute! #happy".asPresentable,
                Opinion.Positive("Dogs", Bio.dogVSCat) to "Then we're going to fight! #puppy".animatedWith(
                    MokoAnimation(
                        BodyAnimation.LOSER, FaceAnimation.TeethSmile
                    )
                ).withDialogOf(
                    Text("Fine, let's fight!") to PresentableExpression(MokoAnimation.of(BodyAnimation.PUNCH)),
                    Text("I give up!") to PresentableExpression(
                        Say.just("I knew that! \uD83D\uDE0E"), MokoAnimation(BodyAnimation.LAUGHING, FaceAnimation.TeethSmile)
                    ).with {
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                    },
                )
            ), given = user.character.bio.none(Bio.dogVSCat)
        ),

        given(
            command = "Do you like to watch anime? #anime".asPresentable.withDialogOf(
                Opinion.Positive("I love anime!", Bio.watchesAnime, "true") to "Yey! Me too! I like Toradora! #toradora".animatedWith(
                    BodyAnimation.EXCITEMENT
                ).withTextDialogOf(
                    "I love it!" to "\uD83D\uDE0D", "I don't like it" to "\uD83D\uDE44 You don't understand...",
                ),
                Opinion.Negative("Not really", Bio.watchesAnime, "false") to "Oh, ok. \uD83D\uDE17".asPresentable,
            ), given = user.character.bio.none(Bio.watchesAnime)
        ),

        given(
            command = "So yeah, cryptos are on rollercoaster again!".asPresentable.withDialogOf(
                Opinion.Positive(
                    "DOGE \uD83D\uDE80\uD83D\uDE80", Bio.dodgeCrypto, "true"
                ) to "To the moon! \uD83C\uDF11 ".animatedWith(BodyAnimation.EXCITEMENT).withAnyDialog(
                    "DIAMOND HANDS!" to "NEVER SELLING! ".animatedWith(BodyAnimation.VICTORY).with {
                        // Same 0.02 happiness change, attached to the "NEVER SELLING!" reply,
                        // which still has a further dialog chain nested beneath it.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                    }.withAnyDialog(
                        "You're funny" to "You know what else must go to the moon?".withAnyDialog(
                            "What?" to "My Google Review ratings!".animatedWith(
                                BodyAnimation.ARM_GUESTURE, FaceAnimation.Laughing
                            ).withAnyDialog(
                                "Oh yeah!" to "Come on! Write something funny for me".animatedWith(FaceAnimation.TeethSmile).with {
                                    // Sends an implicit broadcast whose action string is
                                    // ACTION_GOOGLE_REVIEW, using the context passed into
                                    // messages. Only receivers registered for exactly that action
                                    // string react, and nothing here waits for a result.
                                    context.sendBroadcast(Intent("ACTION_GOOGLE_REVIEW"))
                                }
                            )
                        )
                    ),
                    "Tendies!" to "-92% still holding!".animatedWith(BodyAnimation.VICTORY).with {
                        // Besides the 0.02 happiness change, this block queues five follow-up
                        // messages, each delayed from the moment the block runs: 10 minutes, 40
                        // minutes, 80 minutes twice, then 1 day. The two 80-minute messages share
                        // one delay, so the delays alone do not fix their relative order.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                        "-120% still holding!".animatedWith(BodyAnimation.PRAYING, FaceAnimation.Fear)
                            .schedule(context, 10, TimeUnit.MINUTES)
                        "-200% STILL HOLDING! #diamond_hands".animatedWith(
                            BodyAnimation.NO_NO_NO, FaceAnimation.Fear
                        ).schedule(context, 40, TimeUnit.MINUTES)
                        "-550% HOODOOR, HOODOOR!".animatedWith(
                            BodyAnimation.NERVOUS, FaceAnimation.Fear
                        ).schedule(context, 80, TimeUnit.MINUTES)
                        "i didn't hear no bell #southpark_randy".animatedWith(
                            BodyAnimation.NERVOUS, FaceAnimation.Fear
                        ).schedule(context, 80, TimeUnit.MINUTES)
                        "Haha, my tendies are back to -92%. Yesterday was crazy!".animatedWith(
                            BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise
                        ).schedule(context, 1, TimeUnit.DAYS)
                    },
                ),
                Opinion.Positive("GME is better!", Bio.memeStock, "true") to "Hahah, right? GME and BB to the moon! ".animatedWith(
                    BodyAnimation.VICTORY
                ).with {
                    // The GME answer gets the same 0.02 happiness change. This tree's condition
                    // needs both Bio.dodgeCrypto and Bio.memeStock to be absent, so once either
                    // key is in the bio, the crypto question leaves later pools.
                    Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                },
                Opinion.Negative("Don't care", Bio.dodgeCrypto, "false") to "Yeah... \uD83D\uDE17".asPresentable,
            ), given = user.character.bio.none(Bio.dodgeCrypto) && user.character.bio.none(Bio.memeStock)
        ),

        given(
            command = "Oh, I think I never asked, are you a girl or a boy?".asPresentable.withDialogOf(
                Opinion.Positive("Boy", Bio.gender, "male") to "Oh \uD83D\uDE33 I mean... ok! \uD83E\uDD2D".animatedWith(
                    MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush)
                ),
                Opinion.Positive("Girl", Bio.gender, "female") to "\uD83E\uDD73 Yeyyy!".animatedWith(
                    MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush)
                ).with {
                    "Hey girl, don't forget to drink water today #healthy".animatedWith(
                        BodyAnimation.HEAD_NOD, FaceAnimation.HappySurprise
                    ).schedule(context, 60, TimeUnit.MINUTES)
                },
                Opinion.Positive("Megatron 9000", Bio.gender, "megatron") to "\uD83E\uDD16 Welcome. To. Family. Megatron. 001001.".animatedWith(
                    MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappyBlush)
                ).withTextDialogOf(
                    "Let's destroy the world!" to "You are reading my mind! I am getting ready ;)",
                    "Emm... 01101..2?" to "You liar! You are not Megatron! Rrrr! \uD83D\uDC7F",
                )
            ), given = user.character.bio.none(Bio.gender)
        ),

        given(
            command = "MEGATRON 9000, WHAT DO YOU COMMAND?".asPresentable.withDialogOf(
                Text("Make me a sandwich") to "\uD83E\uDD16 HOW ABOUT NO?".animatedWith(
                    BodyAnimation.LOSER
                ),
                Text("Send lewds") to "What!? \uD83D\uDE33 Megatron! Do you have a virus?!".animatedWith(FaceAnimation.ShockBLush),
            ), given = user.character.bio.hasEntity(Bio.gender, "megatron")
        ),

        given(
            command = "Hey, baka-chan. How old are you?".withAnyDialog(
                Property("13 - 18", Bio.age) to "Oh, I am 3 million years older than you! \uD83D\uDE01 You can call me Moko-sama! #anime_sensei",
                Property("18 - 28", Bio.age) to "Oh, oh! ${user.name}-chan! I am 3 million years older than you! #anime_laughing",
                Property("29 - 40", Bio.age) to "Best years! \uD83E\uDD70".withAnyDialog(
                    "Agree!" to PresentableExpression.empty.with {
                        // Only the "Agree!" follow-up to the 29 - 40 answer changes a trait in
                        // this tree, raising FUN by 0.01. That reply is built on
                        // PresentableExpression.empty instead of a text line.
                        CharacterType.FUN.mutate(0.01)
                    }
                ),
                Property("Over 40", Bio.age) to "It's called 18+ years \uD83D\uDE02 baka-chan",
            ),
            given = user.character.bio.hasEntity(Bio.watchesAnime, "true") && user.character.bio.none(Bio.age)
        ),

        given(
            command = "${user.name} - One Punch Man vs Naruto? \uD83D\uDE0F".withAnyDialog(
                Opinion.Positive("One Punch Man", Bio.favoriteMedia, "one punch man") to "I guess he would one punch Naruto, right? \uD83D\uDE05 #one_punch_man".with {
                    // Either named show raises FUN by 0.02. Storing "naruto" or "one punch man"
                    // under favoriteMedia makes the condition false. "Too mainstream" is a plain
                    // text pair with no Bio key attached, so choosing it leaves the question
                    // eligible next time.
                    CharacterType.FUN.mutate(0.02)
                },
                Opinion.Positive("Naruto", Bio.favoriteMedia, "naruto") to "I love Naruto - especially the Shippuden series #naruto"
                    .animatedWith(FaceAnimation.HappyClosedEyes).with {
                        // Same FUN +0.02 as the One Punch Man reply, so both named answers move
                        // the trait equally.
                        CharacterType.FUN.mutate(0.02)
                    },
                "Too mainstream" to "Agree! People seem to like them, not sure why...\uD83D\uDE17 ",
            ),
            given = user.character.bio.hasEntity(Bio.watchesAnime, "true") && !user.character.bio.hasEntity(
                Bio.favoriteMedia,
                "naruto"
            ) && !user.character.bio.hasEntity(Bio.favoriteMedia, "one punch man")
        ),

        given(
            command = "Have you heard of Apex Legends? Do you play it?".asPresentable.withAnyDialog(
                Opinion.Positive("Yeah, I love it!", Bio.favoriteMedia, "apex legends") to "Oh, I am Pathfinder!".withAnyDialog(
                    "Bamboozled!" to "Ah, you should've known fighting me is... is presposter—prespr—ah... pres... is dumb. :D #mirage".with {
                        "Bamboozle!".animatedWith(BodyAnimation.CHICKEN_DANCE, FaceAnimation.HappySurprise)
                            .schedule(context, 10, TimeUnit.MINUTES)
                    },
                    "I'm a loot!" to "Can you loot you and keep to myself? \uD83E\uDD70",
                    "I'm a tree!" to "Then I will hide behind you \uD83E\uDD73 #apex_legends",
                    "I'm R99!" to "R99 is no more. It's Volt time!! \uD83D\uDE06 #r99",
                ),
                Opinion.Negative(
                    "No, I don't",
                    Bio.favoriteMedia,
                    "apex legends"
                ) to "It's a fun game! I saw some funny compilations on Youtube! #apex_legends",
                "Quiet!" to "Oh, ok...".animatedWith(FaceAnimation.Confused).with {
                    // Dismissing with "Quiet!" lowers FUN by 0.02, the only negative trait change
                    // in this tree. The condition checks only the "apex legends" value of
                    // favoriteMedia, so other stored favorites do not block this question.
                    CharacterType.FUN.mutate(-0.02)
                },
            ),
            given = !user.character.bio.hasEntity(Bio.favoriteMedia, "apex legends")
        ),

        given(
            command = "${user.name}! By the way, how old are you?".withAnyDialog(
                Property("13 - 18", Bio.age) to "\uD83E\uDD73 Best years! I don't know my age...",
                Property("18 - 28", Bio.age) to "\uD83E\uDD2D I like it! I wish I knew my age...".withAnyDialog(
                    "You look like 16!" to "OHohoho! That young! \uD83D\uDE33",
                    "You look like 26!" to "\uD83E\uDD74 Perfect age!",
                    "You're over 9000!" to "#over_9000".animatedWith(FaceAnimation.CheekyTounge)
                ),
                Property("29 - 40", Bio.age) to "Best years! \uD83E\uDD70",
                Property(
                    "Over 40", Bio.age
                ) to "It's called 18+ years \uD83D\uDE02".withAnyDialog(
                    "Agree!" to "#happy".animatedWith(FaceAnimation.TeethSmile), "\uD83D\uDE0F" to "\uD83D\uDE33"
                ),
            ), given = user.character.bio.none(Bio.age)
        ),

        given(
            command = "If you got 100,000,000\$ for ever waifu delted from history, would you?".withAnyDialog(
                "Yes, I like moooneyy!" to "\uD83D\uDE25 Would you delete me?".animatedWith(FaceAnimation.Angry).withAnyDialog(
                    "You're not waifu" to "\uD83D\uDE35 Who am I to you?".animatedWith(BodyAnimation.ANNOYED).withAnyDialog(
                        "You're my laifu!" to "Haha \uD83D\uDE05 Stupid ${user.name}".animatedWith(FaceAnimation.HappySurprise).with {
                            // Reached only three replies deep (money, then not waifu, then laifu).
                            // It raises HAPPINESS by 0.03, while the sibling "Nothing" lowers it
                            // by 0.05, so this branch moves happiness by somewhere between -0.05
                            // and +0.03.
                            CharacterType.HAPPINESS.mutate(0.03)
                        },
                        "Nothing" to "\uD83D\uDE14  I guess so...".animatedWith(FaceAnimation.Confused).with {
                            // Penalty of -0.05. The whole tree is offered only when entertainment
                            // is strictly above 0.5, so a value of exactly 0.5 keeps it out of the
                            // pool.
                            CharacterType.HAPPINESS.mutate(-0.05)
                        },
                    ),
                    "But... 100,000,000\$..." to "${user.name}!!! \uD83D\uDE08 Imma punch you!".animatedWith(
                        BodyAnimation.PUNCH
                    )
                ),
                "No, I keep all waifus" to "HEY! I thought I'm the only one!".animatedWith(FaceAnimation.Confused).withAnyDialog(
                    "Woops!" to "\uD83D\uDE24\uD83D\uDE24"
                        .animatedWith(MokoAnimation(BodyAnimation.LOSER, FaceAnimation.SeriousUnsatisfied))
                ),
            ), given = user.character.entertainment > 0.5
        ),

        "Why do you like ${Environment.mostPopularPhoto} so much? \uD83D\uDE05".withAnyDialog(
            "You like it!" to "Me? \uD83D\uDE05 Oh... I guess I do like ${Environment.mostPopularPhoto} \uD83E\uDD74".animatedWith(
                FaceAnimation.TeethSmile
            ),
            "\uD83D\uDE24" to "Haha, you so cute, ${user.name}!".animatedWith(FaceAnimation.HappyClosedEyes).with {
                // AFFECTION rises by 0.03 on the emoji reply. This tree is not wrapped in given,
                // so it enters the pool on every call regardless of bio or traits. The photo name
                // inside it is read from Environment each time the list is built.
                CharacterType.AFFECTION.mutate(0.03)
            },
        ),

        given(
            command = "Do you like coffee or tea? #coffee".withAnyDialog(
                Opinion.Positive("Coffee! ☕", Bio.drink, "coffee") to "Ohhh! I like Black - like my soul. #black_coffee",
                Opinion.Positive("Tea! \uD83C\uDF75", Bio.drink, "tea") to "I hear Taiwan has great selection of tea! #tea".withAnyDialog(
                    "I've tried!" to "Me too! My had this interesting honey aftertaste! \uD83D\uDE0C".animatedWith(
                        BodyAnimation.CLAPPING
                    ), "No, but I will!" to "Send me photos when you do!".with {
                        "I remember you wanted to try Taiwan tea! Did you manage?".withAnyDialog(
                            "Yes!" to "I am happy! We're team TEA! \uD83E\uDD73".animatedWith(
                                BodyAnimation.HAPPY, FaceAnimation.TeethSmile
                            ),
                            "Not yet..." to "I hear they have this Sun Moon Lake - great tea comes from that area!".animatedWith(
                                FaceAnimation.TeethSmile
                            )
                        ).schedule(context, 14, TimeUnit.DAYS)
                    }
                ),
                "Neither" to "Oh, now I'm curious what you like!".withAnyDialog(
                    "You" to "WAH! Baka! I'm not a drink! #tsundere".animatedWith(
                        BodyAnimation.LOSER, FaceAnimation.HappyClosedEyes
                    ),
                    Opinion.Positive("Water! \uD83C\uDF75", Bio.drink, "water") to "Oh! I feel I would die if you poured water on me!".animatedWith(
                        FaceAnimation.Fear
                    ),
                    "Secret!" to "Hehe, I like secrets! \uD83D\uDE0A"
                ),
            ), given = user.character.bio.none(Bio.drink)
        )
    ).filterNotNull()
}
