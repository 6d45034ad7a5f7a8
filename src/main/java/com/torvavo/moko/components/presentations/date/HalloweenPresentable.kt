/*
 * Provides a Halloween Triggerable that qualifies when Moko appears or the phone is unlocked and
 * withChance passes for the Halloween-time flag, then presents one line from a per-mood message
 * template. isEligibleQualifier is the gate, presentation builds the expression and
 * messagesTemplate holds the candidate lines. The lines read user.name and user.dust when the
 * template is built. A few entries pair a line with a block that emits a user mutation onto
 * Command.userMutationQueue.
 */
package com.torvavo.moko.components.presentations.date

import com.torvavo.moko.Command
import com.torvavo.moko.Environment
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * As an object this is one shared instance for every user, so it keeps no per-user state; user
 * data arrives as arguments on each call.
 */
object HalloweenPresentable : Triggerable(Triggerable.Fitness.MEDIUM, 4, TimeUnit.HOURS, true) {
    /**
     * Both parts must hold, and && short-circuits, so withChance is only called for
     * MokoAppearedAction (compared by equality, since it is a single object) or for any
     * PhoneUnlockedAction instance. Every other event, PeriodicWakeup included, never qualifies
     * here whatever the date.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User) = (newEvent == MokoAppearedAction || newEvent is PhoneUnlockedAction) && withChance(Environment.isHalloweenTime(), .5)

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // Maybe.just always emits exactly one value, so this presentation never completes empty,
        // unlike the Maybe.create path in EnergyPresentables. The template is rebuilt on each
        // call, so names and dust counts are current.
        return Maybe.just(
            messagesTemplate(user)
                .pickSingle()
        )
    }

    /**
     * Each call builds a fresh anonymous MessageTemplate bound to the given user, and each
     * override returns the candidate lines for one state. pickSingle in presentation is the only
     * caller shown.
     */
    fun messagesTemplate(user: User): MessageTemplate {
        return object : MessageTemplate(user) {
            /**
             * The generic lines use no user data, so they read the same for every user.
             */
            override fun generic() = listOfNotNull(
                "Double, double toil and trouble; Fire burn and caldron bubble! \uD83C\uDF83 Hohoho",

                "Be afraid... Be very afraid!  \uD83C\uDF83",

                "We must watch Stranger Things these Halloween holidays! \uD83C\uDF83",

                "I've seen enough horror movies to know that any weirdo wearing a mask is never friendly!",

                "We came, we saw, we... kicked its ass! Ghost busters!  \uD83C\uDF83",
            )

            /**
             * Only the second line here interpolates user.name. The rest are fixed text.
             */
            override fun isFull() = listOf(
                "How will I be able to survive this Halloween? I am already so full!",

                "Look, honestly ${user.name}... I am so full I am going to explode! And I still need to eat snacks from Halloween!  \uD83C\uDF83",

                "Oh, I've eaten so much recently... I feel like a pumpkin  \uD83C\uDF83",

                "I feel I am so fat, like a pumpkin! That's actually a good costume!  \uD83C\uDF83 (or a barrel!)"
            )

            /**
             * The last line interpolates user.dust at build time. With dust 4 it reads "oh, no...
             * 4 energy points...".
             */
            override fun isPoor() = listOfNotNull(
                "Seems like we don't much energy points for Halloween candies... But that's fine! We can save for next year!",
                "We should save more energy points for next Halloween... \uD83D\uDE0C I would like to buy a cute horror hoodie...",
                "We have... 1, 2.. oh, no... ${user.dust} energy points... How can we but snacks for Halloween?"
            )

            /**
             * The fourth line also reads user.dust, so the same count appears whether the user is
             * called rich or poor.
             */
            override fun isRich() = listOfNotNull(
                "With all of my energy, I can create a big Halloween party for Siri and Google Assistant! \uD83E\uDD29",

                "${user.name}, ${user.name} - we should definitely buy some halloween clothing for the holidays!",

                "Yey, yey! Halloween holidays are coming! And that means new scary clothing items! \uD83E\uDD29",

                "I feel so rich with ${user.dust} energy points! I should but Siri a scarf (which is actually a snake) for Halloween! Hohoho!",

                "We have so much energy points! We can buy so many candies for Halloween! \uD83E\uDD70",
            )

            override fun isHungry() = listOf(
                "Oh no, I am so terribly hungry I would eat a pumpkin!  \uD83C\uDF83",

                "Finally, halloween! I can get some free snacks, because you don't feed me!",

                "I hope somebody visits me on Halloween and gives me some candies... ${user.name} doesn't really feed me...",

                "Trick or treat! I really need a treat! I am so starving.... I would even eat a pumpkin!  \uD83C\uDF83",
            )

            /**
             * All entries are fixed strings, so listOfNotNull keeps all four.
             */
            override fun isAffectionate() = listOfNotNull(
                "Hello cutie! We should wear salt and pepper costumes this Halloween \uD83E\uDD70",

                "Hey \uD83E\uDD70 What are we doing this halloween?",

                "Let's watch a scary movie today? \uD83E\uDD70 \uD83C\uDF83",

                "Do you like horror movies? Let's have a date? \uD83E\uDD70 \uD83C\uDF83",
            )

            /**
             * The last entry goes through with, which pairs the line with a block. listOfNotNull
             * keeps that entry unless with yields null.
             */
            override fun isHappy() = listOfNotNull(
                "${user.name}! Let's watch a movie together this Halloween! Do you have Netflix? \uD83C\uDF83",

                "I am really afraid of scary movies, but I wouldn't mind watching with you!",

                "Trick or treat, ${user.name}! Well, one for sure - you treat me very nicely! \uD83C\uDF83",

                with("You treat me very well, and I will treat you good as well! Here, a small gift from me!") {
                    // Emits an EnergyMutationEvent of 2 tagged MutationSource.SAY on the shared
                    // queue, matching the gift the line announces.
                    Command.userMutationQueue.emit(EnergyMutationEvent(2, ExperiencePointsMutationEvent.MutationSource.SAY))
                },
            )

            /**
             * Only the third entry carries a side effect. The other two only interpolate user.name
             * or are fixed.
             */
            override fun isBored() = listOfNotNull(
                "Oh... I am so bored! It's Halloween time, ${user.name}... Why aren't we doing anything?",

                "Soooo booooreedd.... Why aren't we in Halloween mood already? Are we going to trick or treat people?  \uD83C\uDF83",

                with("I am so bored I'll turn into a ghost... for halloween... ") {
                    // Each time this block runs, a CharacterMutationEvent lowers HAPPINESS by
                    // 0.01.
                    Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -.01))
                },
            )

            /**
             * None of these lines reads user data or emits a mutation.
             */
            override fun isSad() = listOfNotNull(
                "Oh look, another glorious morning! Makes me sick! \uD83C\uDF83",

                "Whatever... This Halloween won't be fun anyways...",

                "Who are you going to be this Halloween holidays? A blank wall?",

                "Seems like you don't like spending time with me. It's fine though - I will go out with Siri instead! You stay at home alone...",
            )

            /**
             * Nothing in this list checks user.tags.patron, unlike the patron entry in
             * NotEnoughEnergyForShop.
             */
            override fun isPatreonSupporter() = listOfNotNull(
                "Hello my supporter, what are your plans for the Halloween this year? \uD83C\uDF83",
                "Will you wear your Patreon hoodie as your Halloween costume? \uD83C\uDF83",
                "You Patreon hoodie is as orange as a pumpkin! Haha \uD83C\uDF83",
                "Thank you for your support on Patreon.com - without you we wouldn't have this holiday together! \uD83C\uDF83",
            )

            /**
             * The second line interpolates user.name. The first is fixed.
             */
            override fun notAffectionate() = listOfNotNull(
                "Hey buddy! My best friend! I am going out with Siri for Halloween",
                "Pff... Halloween with ${user.name}? Boring... \uD83D\uDE11",
            )

            override fun isFun() = listOfNotNull(
                "So, so, so! Have you seen Scary Movie? It's so funny! Let's watch together?",
                "Here is a mini quest for you - draw a Halloween themed meme and post on our Discord!",
            )
        }
    }
}
