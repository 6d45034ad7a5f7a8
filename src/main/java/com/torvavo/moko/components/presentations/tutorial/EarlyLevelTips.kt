/*
 * Tutorial tips shown to low-level users. isEligibleQualifier lets the trigger qualify on a tap or
 * periodic wakeup while the user's level is at most 3. presentation then builds a fresh
 * MessageTemplate for that user and emits one random entry from its presentables. The template
 * overrides generic() with a fixed set of tips. Each tip is a plain string or a withAnyDialog tree
 * that maps answer labels to replies; some replies are nested dialogs, animated lines, or carry a
 * block that calls CharacterType.FUN.mutate.
 */
package com.torvavo.moko.components.presentations.tutorial

import android.content.Context
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * The Triggerable constructor receives Fitness.MEDIUM, 20 minutes expressed as 20L with
 * TimeUnit.MINUTES, and true. It is a singleton object, so any state the base class keeps is
 * shared by every use of these tips.
 */
object EarlyLevelTips : Triggerable(Fitness.MEDIUM, 20L, TimeUnit.MINUTES, true) {

    /**
     * The reply is one random entry from messagesTemplate below. random() throws
     * NoSuchElementException if that list is empty.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User) =
        Maybe.just(messagesTemplate(coreContext.context, user, store).presentables.random())

    /**
     * The event must be an OnMokoTapAction or a PeriodicWakeup, and the user's level must be 3 or
     * below. That boolean is passed with 0.9 to withChance, whose result becomes the answer. For
     * example, a tap at level 3 passes the condition, while a tap at level 4 or any other event
     * type does not.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User) =
        withChance(
            (newEvent is OnMokoTapAction || newEvent is PeriodicWakeup)
                    && user.level <= 3,
            0.9
        )

    /**
     * A new anonymous template is built on every call, so user.name and user.level are read into
     * the strings at that moment rather than cached. Callers such as presentation therefore always
     * see the current name and level.
     */
    fun messagesTemplate(context: Context, user: User, store: ActionStore) = object : MessageTemplate(user) {
        // listOfNotNull drops any entry that evaluates to null, so the list holds only non-null
        // tips. Plain strings and dialog trees can be mixed freely. Entries can nest: the "How?"
        // reply in the stats tip is itself a withAnyDialog with its own choices. Order does not
        // matter to presentation, which picks with random().
        override fun generic() = listOfNotNull(
            "I'll show you some tutorial messages until you're level 3 😗",
            withAnyDialog(
                "You know, you'll unlock more quests and messages with higher level!",
                "Level?" to "Yeah, you'll gain levels faster if you interact with me more :)",
                "Okay!" to "Okay! 😄"
            ),
            withAnyDialog(
                "Did you know, it takes at least 5 days for me to learn from you 😏",
                "👍" to "👍🤭",
                "How?" to "Chat with me, let me sit on your screen, complete quests! 😛 #smart",
                "So long!" to "Hey! It takes 18 years for humans to become adults! 😤"
            ),
            withAnyDialog(
                animatedWith(
                    "Did you know, you can increase my stats by playing with me more often! 😆 ",
                    BodyAnimation.TOUCHING_SCREEN, FaceAnimation.HappyClosedEyes
                ),
                "How?" to withAnyDialog(
                    "Well, just let me sit on your screen and I'll talk to you! 🤭",
                    "Creepy!" to "What! 😤 Not creepy! It's lovely! #tsundere",
                    "Okayyy!" to animatedWith("🥳", BodyAnimation.EXCITEMENT)
                )
            ),
            withAnyDialog(
                "Did you know, you get 12 free energies every day!",
                "👍" to "👍🤭",
                "Too few!" to "I know, right? But AI Servers are expensive... 😔 #computer",
                "Need more" to "You can also buy some. But it's up to you! Moko is for everyone! ☺️",
                "When?" to "They go to your Silo wallet every 2 hours! Check out Summary Section!"
            ),
            withAnyDialog(
                "Oh, loot at my little ${user.name}! Level ${user.level} baby! 🥰 #baby",
                "Baby? 😡" to "😘 Little cutie ${user.name} 😂",
                "You're baby!" to "no, u 😏"
            ),
            withAnyDialog(
                "Just so you know, I don't spy on your phone. I only learn from your interactions with me.",
                "👍" to "👍🤭",
                "How?" to "Well, from the AI Chat or the quests you finish 🧐",
                "And my data?" to "Not shared with anyone! Never! 🤐 Check out We're Transparent section for more detailed answer!"
            ),
            withAnyDialog(
                "Did you know, my hair actually grows?! It takes 30 days to grow full length!",
                "👍" to "👍🤭",
                "So long!" to "It's faster than human beings! 😑",
                "Can I cut it?" to "Yeah, if you want! I'll offer you when my hair is longer ;) #long_hair"
            ),
            withAnyDialog(
                "Did you know you can get free energy by watching short ad videos?",
                "Okay!" to animatedWith("🥳", FaceAnimation.Wink),
                "Why?" to "You don't have to! Only if you want free energies 😀",
                "Just watch?" to "Well, you can also download games and we can play together!"
            ),
            withAnyDialog(
                "Just so you know, I usually learn from your chat messages every 5-7 days 🧐",
                "👍" to "👍🤭",
                "Why so long?" to "AI Training is expensive... Can't afford doing to faster! 😣",
            ),
            withAnyDialog(
                "Did you know, if you want to feed me - just take a photo of food with the AI Camera",
                "AI Camera?" to "Yeah, there is a button above the quests!",
                "More ways?" to "Also by finishing quests or sometimes just by interacting with me!"
            ),
            withAnyDialog(
                "Did you know, you'll unlock many more quests and secret messages with higher level? 😯",
                "I want now!" to
                        with("Patience, my little ${user.name} baby! #cute_baby") {
                            // Choosing this answer attaches a block to the reply that calls
                            // CharacterType.FUN.mutate(0.02). The same 0.02 FUN mutation is used
                            // at the other two "Patience" and "Level 100" replies.
                            CharacterType.FUN.mutate(0.02)
                        },
                "I'm Level 100!" to
                        with("My little ${user.name} baby, you're just Level ${user.level}, okay? #cute_baby") {
                            // This reply interpolates user.level as well as user.name, so a
                            // level-2 user sees "you're just Level 2".
                            CharacterType.FUN.mutate(0.02)
                        },
                "What secret?" to "Well, that's a secret! 😈",
            ),
            "Did you know, you get new quests every 12 hours?",
            withAnyDialog(
                "There are Photo, Geo, Sports and App quests coming to you throughout " +
                        "this week ;)",
                "I want now!" to
                        with("Patience, my little ${user.name} baby! #cute_baby") {
                            CharacterType.FUN.mutate(0.02)
                        },
                "When?" to "You'll see some of them appearing tomorrow!"
            ),
        )
    }
}
