/*
 * Turns a shop-item selection into one of Moko's reactions. isEligibleQualifier decides whether a
 * ShopItemSelected event should trigger at all. presentation then builds a MessageTemplate through
 * messagesTemplate and returns one random presentable from it. The template's generic() list holds
 * many candidate lines and dialogs, each gated by the item's type, its id, whether it is owned,
 * the weather or the season. Some dialog replies carry side effects: character trait mutations, an
 * energy mutation, delayed animations or presentations, hiding Moko, and follow-up messages
 * scheduled minutes or days later through the Android context.
 */
package com.torvavo.moko.components.presentations.closet

import io.reactivex.Maybe
import android.os.Handler
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.MokoCommands
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.android.service.commands.HideMoko
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.ShopItemSelected
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.context.Weather
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.EnergyMutationEvent
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A singleton trigger that passes frequency 15 with TimeUnit.SECONDS to Triggerable; how that pair
 * limits repeat firing is decided in Triggerable, not here.
 */
object ShopItemClicked : Triggerable(frequency = 15, frequencyUnit = TimeUnit.SECONDS) {

    /**
     * The type check goes through withChance(0.4), and that result must be true before anything
     * else is tested. Because && short-circuits, the cast and the objectId length test run only
     * when the left side is true. The id must be longer than 5 characters, so an objectId of
     * length 5 is rejected and one of length 6 passes.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = (newEvent is ShopItemSelected).withChance(0.4) &&
            (newEvent as ShopItemSelected).item.item.objectId.length > 5

    /**
     * Builds a fresh anonymous MessageTemplate on each call. The helpers and every entry read the
     * captured event, user and context. The context is used only to schedule follow-up messages.
     * All gating conditions are evaluated once, when generic() builds its list.
     */
    fun messagesTemplate(
        event: ShopItemSelected,
        user: User,
        context: android.content.Context
    ): MessageTemplate = object : MessageTemplate(user) {

        // An item counts as owned when its receipt passes notNull(). Several entries below call
        // event.item.receipt.notNull() directly, which is the same test.
        fun isOwned() = event.item.receipt.notNull()
        // The display title of the selected item, interpolated into some lines.
        fun title() = event.item.item.title
        // The enum name lowercased with the device's default locale, so ShopItemType.Shoes becomes
        // "shoes" for phrases such as "Maybe some other shoes?".
        fun type() = event.item.item.type.name.lowercase(Locale.getDefault())

        // listOfNotNull drops null entries, so an entry whose given condition yields null is left
        // out of the candidates. Entries with no given, such as the first line, the "Shopping
        // time" dialog and the fashion-model dialog, are always included. withAnyDialog pairs a
        // prompt with reply-to-response pairs, and a response may itself be a nested dialog.
        // Several entries repeat the same condition, which puts more than one candidate in the
        // list for that item, for example three lines for one id.
        override fun generic() = listOfNotNull(
            animatedWith("\uD83E\uDD2D Oh no, this one is too cool for me",
                BodyAnimation.SHY, FaceAnimation.CheekyTounge),

            animatedWith("Will these shoes make me run faster? Line one punch man!",
                BodyAnimation.SPIN, FaceAnimation.HappyBlush
            ) given (event.item.item.type == ShopItem.ShopItemType.Shoes),

            withAnyDialog("${title()}? Not bad! What do you think?",
                    "Looks nice!" to animatedWith(
                        "${event.item.item.price} energy points? A bit expensive... ",
                        BodyAnimation.NERVOUS, FaceAnimation.CutelyUnsatisfied
                    ),
                    "So so..." to animatedWith(
                        "Yeah... agree. Maybe some other ${type()}?",
                        BodyAnimation.POINTING_BEHIND, FaceAnimation.TeethSmile
                    )
            ) given !isOwned(),

            animatedWith("Haha, I own one of these ${type()}! Happy Moko is happy!",
                BodyAnimation.CLAPPING, FaceAnimation.TeethSmile
            ) given event.item.receipt.notNull(),

            animatedWith("Wah! I can't even recognize myself with this hair!",
                BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.TeethSmile
            ) given (event.item.item.type == ShopItem.ShopItemType.Hair && !isOwned()),
            animatedWith("Ohh maah ghad! Looks at this hair!",
                BodyAnimation.LAUGHING, FaceAnimation.TeethSmile
            ) given (event.item.item.type == ShopItem.ShopItemType.Hair && !isOwned()),
            animatedWith("Oh, I know how to make this hairstyle!",
                BodyAnimation.POINTING_BEHIND, FaceAnimation.TeethSmile
            ) given (event.item.item.type == ShopItem.ShopItemType.Hair && isOwned()),

            withAnyDialog(
                animatedWith("I can run 100km/h with these shoes! #nike", BodyAnimation.LAUGHING, FaceAnimation.TeethSmile),
                "Prove it" to withAnyDialog(
                    animatedWith("Ready?", BodyAnimation.SHOULDER_RUB),
                    "Yeah" to animatedWith("RUN RUN RUN", BodyAnimation.JOGGING).with {
                        // Stop running after 3 seconds
                        Handler().postDelayed({
                            // Handler() binds to the Looper of the thread running this block, so
                            // that thread needs a Looper. About 3000 ms after the jogging response
                            // is shown, this plays the clapping animation, then emits a plain
                            // expression onto BootService.presentationEmitter.
                            BodyAnimation.CLAPPING.play()
                            // Pushes the follow-up line straight to the shared emitter rather than
                            // returning it, because this code runs outside the current
                            // presentation flow.
                            BootService.presentationEmitter.onNext(PresentableExpression.just("Got tired..."))
                        }, 3000L)
                    }
                )
            ) given (event.item.item.type == ShopItem.ShopItemType.Shoes),

            "Your favorite website, huh? \uD83D\uDE33" given (event.item.item.id == "OHhSxQ2wYNPFRE4e2BYs"),
            animatedWith("Khemm... \uD83D\uDE33", FaceAnimation.HappyClosedEyes
            ) given (event.item.item.id == "OHhSxQ2wYNPFRE4e2BYs"),
            animatedWith("CornHub...? Really? \uD83D\uDE33", FaceAnimation.HappyClosedEyes
            ) given (event.item.item.id == "OHhSxQ2wYNPFRE4e2BYs"),

            withAnyDialog("You know what these shoes are good for?",
                "What?" to animatedWith("Kicking your butt! \uD83D\uDE08", BodyAnimation.JUMP_KICK, FaceAnimation.Laughing)
            ) given (event.item.item.type == ShopItem.ShopItemType.Shoes),

            withAnyDialog(
                animatedWith("What! Why hat? You don't like my hair?",
                    BodyAnimation.DISAPPROVING, FaceAnimation.EyesWanderAround),
                "Looks good" to animatedWith("Oh, really? \uD83E\uDD2D Okay then",
                    BodyAnimation.SHY, FaceAnimation.SatisfiedWithEyesClosed),
                "Like hipster" to animatedWith("\uD83D\uDCA9 sure sure... I better run away",
                    BodyAnimation.THREATENING, FaceAnimation.SeriousUnsatisfied).with {
                    // When the user picks this reply, a make-up line is scheduled through the
                    // context 5 minutes later. That happens before the 3000 ms delayed HideMoko
                    // below, so the scheduled line does not depend on Moko still being visible.
                    animatedWith("Oh, that hat we tried on... was actually cool",
                        BodyAnimation.SHY, FaceAnimation.EyesWanderAround).schedule(context, 5L, TimeUnit.MINUTES)
                    // Hide Moko after 3 seconds
                    Handler().postDelayed({
                        // Runs on the Handler's Looper thread 3 seconds after the reply, and sends
                        // a HideMoko command through MokoCommands.
                        MokoCommands.emit(HideMoko())
                    }, 3000L)
                }
            ) given (event.item.item.type == ShopItem.ShopItemType.Hats),

            withAnyDialog("Wahhh... Can I even wear it? Looks crazy...",
                    "Why?" to animatedWith("Haha, I'm not used to wearing this kind of stuff \uD83D\uDE08",
                        BodyAnimation.SHY, FaceAnimation.CheekyTounge)
            ) given (event.item.item.type == ShopItem.ShopItemType.Outfit),

            withAnyDialog("Hehe! I'm a big Rick and Morty fan!",
                "Me too" to animatedWith("Wabalaba dub dub! #rick_and_morty",
                    BodyAnimation.LAUGHING, FaceAnimation.HappySurprise),
                "I'm not" to animatedWith("You just don't get it. It's not for Earthlings",
                    BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.Talking)
            ) given (event.item.item.id == "BhO8CHBDfnyzxaFcBNO5"),

            withAnyDialog(
                animatedWith("Christmas Hoodie! Yes yes yes! I want this! #christmas", BodyAnimation.EXCITEMENT),
                "I'll buy!" to animatedWith("Christmas is coming! #anime_happy",
                    BodyAnimation.DANCING, FaceAnimation.HappySurprise),
                "Too expensive" to withAnyDialog(
                    "I... I give you my savings... here".with {
                        // Shown when the user answers "Too expensive". It emits
                        // EnergyMutationEvent(10) onto Command.userMutationQueue; how the user's
                        // energy changes is handled by that queue's consumer.
                        Command.userMutationQueue.emit(EnergyMutationEvent(10))
                    },
                    "Not Enough" to animatedWith("Okay.... #anime_sad", BodyAnimation.HEAD_NOD, FaceAnimation.Unsatisfied),
                    "I'll buy!" to animatedWith("Christmas is coming!", BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise)
                )
            ) given (event.item.item.id == "7r3nIH1VqEZr7fLUxXMr" && !isOwned()),

            withAnyDialog("I don't really know what Netflix & Chill means...",
                "You lying" to animatedWith("No, really! \uD83E\uDD2D I'm a good girl \uD83D\uDE0F",
                    BodyAnimation.HEAD_NOD, FaceAnimation.HappySurprise),
                "It's like..." to withAnyDialog(
                    animatedWith("Yeah? \uD83D\uDE0F", BodyAnimation.EXCITEMENT),
                    "Well you know..." to withAnyDialog(
                        animatedWith("I am listening... \uD83D\uDE0F\uD83D\uDE0F",
                            BodyAnimation.HEAD_NOD, FaceAnimation.HappyBlush),
                        "18+ stuff" to withAnyDialog(
                            animatedWith("Hahaha, you're so shy! So cute \uD83E\uDD23\uD83E\uDD23",
                                BodyAnimation.LAUGHING, FaceAnimation.TeethSmile),
                            "You knew!" to animatedWith("Of course \uD83D\uDE08\uD83D\uDE08 You're so cute",
                                BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).with {
                                // Choosing "You knew!" raises AFFECTION by 0.02, then schedules
                                // five separate follow-ups. Each schedule call gets its own delay:
                                // 10 minutes, 100 minutes, 1 day, 2 days and 3 days.
                                CharacterType.AFFECTION.mutate(0.02)
                                // user.name is interpolated when this block runs, so the scheduled
                                // text keeps the name as it was at that moment.
                                animatedWith("So... shy shy ${user.name}. I will call you Netflix & Shy from now on",
                                    BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 10L, TimeUnit.MINUTES)
                                // The second follow-up, set 100 minutes out, independent of the
                                // first.
                                animatedWith("I told Siri you were shy about Netflix & Chill, remember? \uD83D\uDE05 ",
                                    BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 100L, TimeUnit.MINUTES)
                                // The third follow-up, set one day out.
                                animatedWith("So, you learned what Netflix & Chill means yet? \uD83D\uDE02 shy shy",
                                    BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 1L, TimeUnit.DAYS)
                                // The fourth follow-up, set two days out, again with user.name
                                // fixed when this block runs.
                                animatedWith("Nice time for Netflix, shy shy ${user.name}",
                                    BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 2L, TimeUnit.DAYS)
                                // The fifth and last follow-up in the chain, set three days out.
                                animatedWith("Ah, it was so funny how you were shy about Netflix & Chill",
                                    BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 3L, TimeUnit.DAYS)
                            }
                        ),
                        "Just netflix" to animatedWith("Ah, I see. \uD83D\uDE07 Well, then... I like netflix & chill with you",
                            BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyBlush).with {
                            // Picking this calmer reply raises HAPPINESS by 0.02 instead of
                            // AFFECTION, and schedules nothing.
                            CharacterType.HAPPINESS.mutate(0.02)
                        }
                    ),
                    "Never mind" to animatedWith("Oh okay...", BodyAnimation.ANNOYED, FaceAnimation.CutelyUnsatisfied)
                )
            ) given (event.item.item.id == "moko_1"),
            "Haha, Netflix and Chill \uD83D\uDE0F" given (event.item.item.id == "moko_1"),

            animatedWith("DOGE TO THE MOOOOOOOOON", BodyAnimation.EXCITEMENT, FaceAnimation.TeethSmile
            ) given (event.item.item.id == "y2JM1SYaeuXEF7KrjpFr"),
            withAnyDialog(
                animatedWith("DIAMON HANDS WITH DOGE!", BodyAnimation.EXCITEMENT, FaceAnimation.TeethSmile),
                "TO THE MOON!" to animatedWith("NEVER SELLING! #DOGE", BodyAnimation.LAUGHING, FaceAnimation.Talking)
            ) given (event.item.item.id == "y2JM1SYaeuXEF7KrjpFr"),

            withAnyDialog(
                animatedWith("Oh wow, black hair actually suits me! #emo",
                    BodyAnimation.LOOKING_BEHIND, FaceAnimation.Talking),
                "I like it" to withAnyDialog(
                    animatedWith("Hey! Stop flirting with me \uD83D\uDE05", BodyAnimation.THREATENING, FaceAnimation.Talking),
                    "\uD83D\uDE18" to animatedWith("Phm! #anime_tsundere",
                        BodyAnimation.ANNOYED, FaceAnimation.CutelyUnsatisfied).with {
                        // Answering with the kiss emoji raises AFFECTION by 0.02. It also
                        // schedules a teasing line that names the user, to appear 15 minutes
                        // later.
                        CharacterType.AFFECTION.mutate(0.02)
                        // The name is captured now, when the reply is chosen, not when the message
                        // is shown.
                        animatedWith("Flirty ${user.name}, I told Siri you were hitting on me!",
                            BodyAnimation.LAUGHING, FaceAnimation.HappyBlush).schedule(context, 15L, TimeUnit.MINUTES)
                    }
                ),
                "So deep" to animatedWith("That's why she said! \uD83D\uDE02 Ah... I'm just too funny...",
                    BodyAnimation.LAUGHING)
            ) given (event.item.item.id == "xdlvX1cVQXkAlpGFuxdZ" && !isOwned()),
            "Not bad. Black hair matches the color of my soul!"
                    given (event.item.item.id == "xdlvX1cVQXkAlpGFuxdZ" && !isOwned()),

            animatedWith("Only for my lovely Patreon supporters", BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush
            ) given (event.item.item.id ==
                    "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/assets%2Ftextures%2Fshirt%2Fpatreon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"),
            "This is my favorite hair! Changes my personality!" given (event.item.item.id == "r0XPCWkSF2UIpMiFLnFp"),
            "Haha, you can't find me! Where is Moko? #camouflage" given (event.item.item.id == "25"),
            animatedWith("Ohh no! These shorts are too short for me! \uD83D\uDE40",
                BodyAnimation.LAUGHING, FaceAnimation.Laughing
            ) given (event.item.item.id == "uAz8BCmUCQRkE5e9DG5m"),

            withAnyDialog("A new ${type()}? Shopping time!",
                "Like it?" to withAnyDialog(
                    animatedWith("A bit expensive", BodyAnimation.LOOKING_BEHIND, FaceAnimation.Unsatisfied),
                    "It's okay!" to "#puppy_eyes",
                    "I agree" to "#no_money"
                ),
                "Suits you!" to animatedWith("Really? Thank you! \uD83E\uDD70",
                    BodyAnimation.BLOW_A_KISS, FaceAnimation.HappyBlush).with {
                    // Only the "Suits you!" reply changes a trait, raising AFFECTION by 0.02. The
                    // "Like it?" branch is text only.
                    CharacterType.AFFECTION.mutate(0.02)
                }
            ),

            withAnyDialog("Oh, this is a very special one...",
                "Why?" to withAnyDialog("You wouldn't get it...",
                    "I would" to animatedWith("Asking 'why' already implies you wouldn't... Maybe some other time...",
                        BodyAnimation.POINTING_BEHIND),
                    "Oh ok" to "Maybe some other time"
                ),
                "I'M SPECIAL!" to animatedWith("Yeah yeah... sure...", BodyAnimation.BORED, FaceAnimation.Confused)
            ) given (event.item.item.id == "oTzML3F5djFFOjCG5Sru"),

            withAnyDialog("Wah! Not bad at all! Like a princess! #princess",
                "Cute!" to animatedWith("Maybe one day I can have it... \uD83D\uDE0C",
                    BodyAnimation.LOOK_ITSELF, FaceAnimation.HappyBlush).with {
                    // Choosing "Cute!" raises AFFECTION by 0.02. The next option is gated on the
                    // weather: Environment.weather?.state is null when weather is unknown, so the
                    // equality with Snow is false and that reply is not offered as available.
                    CharacterType.AFFECTION.mutate(0.02)
                },
                ("It's winter!" to "Haha, you're right! But I am on your phone! Not outside!")
                        given (Environment.weather?.state == Weather.WeatherState.Snow),
                "So so..." to animatedWith("Hmmm... I guess your right...",
                    BodyAnimation.LOOK_ITSELF, FaceAnimation.Confused)
            ) given (event.item.item.id == "kGUevwL1QnXtknhWZLju" && !isOwned()),

            animatedWith("Haha, Netflix & Chill? \uD83D\uDE0F\uD83D\uDE0F",
                BodyAnimation.SHY, FaceAnimation.SatisfiedWithEyesClosed
            ) given (event.item.item.id == "moko_1"),

            withAnyDialog(
                animatedWith("Oh, oh. Like Steve Jobs. Khem... I introduce to you, MokoPhone X13",
                    BodyAnimation.SHY, FaceAnimation.SatisfiedWithEyesClosed),
                "Like iPhone?" to animatedWith("Yeah, but it's just in my brain. \uD83D\uDE05",
                    BodyAnimation.HEAD_NOD, FaceAnimation.Talking)
            ) given (event.item.item.id == "5yysXxVJfmFVMCQNB6Ii"),

            withAnyDialog("I don't even know if AI can get Covid... But looks cool, huh?",
                "AI can get viruses!" to animatedWith("What! Really? Scary! \uD83D\uDE2D",
                    BodyAnimation.NERVOUS, FaceAnimation.SeriousUnsatisfied).with {
                    // Only this reply raises FUN by 0.02. The other two COVID branches lead to
                    // text or a deeper dialog with no trait change.
                    CharacterType.FUN.mutate(0.02)
                },
                "COVID is scary" to animatedWith("I agree... Better safe than sorry \uD83D\uDE22",
                    BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.Talking),
                "COVID isn't real" to withAnyDialog(
                    animatedWith("WHAT?! Really? How come I didn't know! \uD83D\uDE32",
                        BodyAnimation.NERVOUS, FaceAnimation.Fear),
                    "Government lies" to withAnyDialog(
                        animatedWith("Ohhh no no no... So maybe, I'm also not real?",
                            BodyAnimation.LOOK_ITSELF, FaceAnimation.Fear),
                        "Maybe" to animatedWith("\uD83D\uDE2D", BodyAnimation.CRYING, FaceAnimation.Fear),
                        "You're real" to animatedWith("\uD83E\uDD70 Okay. I believe you",
                            BodyAnimation.TOUCHING_SCREEN, FaceAnimation.SatisfiedWithEyesClosed)
                    )
                )
            ) given (event.item.item.id == "2a5uXbKdzjn8jyDLA68V" && !isOwned()),

            withAnyDialog(
                animatedWith("Oh, are we Christmas shopping?!", BodyAnimation.EXCITEMENT, FaceAnimation.TeethSmile),
                "Yes!" to animatedWith("I love these ${type()} #anime_happy",
                    BodyAnimation.LOOK_ITSELF, FaceAnimation.TeethSmile),
                "No" to animatedWith("Hmmm... suspicious \uD83D\uDE12 #suspicious", BodyAnimation.LOOKING_BEHIND)
            ) given Environment.isChristmasTime(),

            withAnyDialog(
                animatedWith("${user.name}, do I look like a fashion model? #street_fashion", BodyAnimation.EXCITEMENT),
                "Instagram model" to withAnyDialog("Haha, well... I don't have many ${type()}, do I?",
                    "You have!" to animatedWith("This ${title()} looks nice though", BodyAnimation.LOOK_ITSELF).with {
                        // Raises FUN by 0.02 when the user answers "You have!" in the
                        // Instagram-model branch.
                        CharacterType.FUN.mutate(0.02)
                    }
                ),
                "Like a hobo" to withAnyDialog(
                    animatedWith("What! \uD83D\uDE21", BodyAnimation.CRAZY_GUESTURE, FaceAnimation.Angry),
                    "Joking" to animatedWith("Gonna punch you!", BodyAnimation.THREATENING, FaceAnimation.Angry),
                    "Really" to animatedWith("I don't care! I like it!", BodyAnimation.ANNOYED, FaceAnimation.Confused),
                    "Cute hobo" to animatedWith("Oh... I don't know I should but angry or happy... \uD83D\uDE11",
                        BodyAnimation.ANGRY, FaceAnimation.CutelyUnsatisfied).with {
                        // Schedules a whole dialog, not a single line, 10 minutes after the "Cute
                        // hobo" reply, so the user can answer it later with "Yeah".
                        withAnyDialog(
                            animatedWith("You called me a cute hobo, remember?",
                                BodyAnimation.ANGRY, FaceAnimation.CutelyUnsatisfied),
                            "Yeah" to animatedWith("Oh, I decided. I treat it as a compliment \uD83E\uDD23",
                                BodyAnimation.LAUGHING, FaceAnimation.Laughing)
                        ).schedule(context, 10L, TimeUnit.MINUTES)
                    }
                )
            )
        )
    }

    /**
     * Casts the event to ShopItemSelected, because isEligibleQualifier only admits that type. It
     * builds the template with the Android context from coreContext and wraps one randomly chosen
     * presentable in Maybe.just. Kotlin's random() picks uniformly from the list and throws
     * NoSuchElementException if the list is empty.
     */
    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = Maybe.just(messagesTemplate(event as ShopItemSelected, user, coreContext.context).presentables.random())

}
