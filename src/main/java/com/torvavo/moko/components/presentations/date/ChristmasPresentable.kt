/*
 * Decides when the Christmas chatter may fire and supplies its lines, chosen by the user's current
 * mood or status. The Triggerable base gets medium fitness, a four-hour frequency and latching,
 * while isEligibleQualifier checks the incoming action and the season. Once eligible, presentation
 * builds a fresh MessageTemplate for the user and lets it pick one line. A few lines carry an
 * attached block that emits a mutation on Command.userMutationQueue, so those lines change the
 * user's stats as well as showing text.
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

object ChristmasPresentable : Triggerable(
    fitness = Fitness.MEDIUM,
    frequency = 4L,
    frequencyUnit = TimeUnit.HOURS,
    isLatched = true
) {

    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // MokoAppearedAction is matched by equality as a single object, and PhoneUnlockedAction by
        // type, so any instance counts. Because && short-circuits, the seasonal check and its
        // withChance(0.5) run only for these two actions, and every other action returns false at
        // once.
        return (newEvent == MokoAppearedAction || newEvent is PhoneUnlockedAction)
                && Environment.isChristmasTime().withChance(0.5)
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // The template is rebuilt on every call, so user.name and user.dust are read when the
        // lists are built rather than being stored in this object.
        val template = messagesTemplate(user)
        // Maybe.just emits exactly one item, so this presentation never completes empty. Which
        // list pickSingle draws from is decided inside MessageTemplate.
        return Maybe.just(template.pickSingle())
    }

    /**
     * Each override returns the candidate lines for one state. The element type is Any because
     * entries are either plain strings or strings joined to a side effect through with.
     */
    fun messagesTemplate(user: User): MessageTemplate = object : MessageTemplate(user) {
        override fun generic(): List<Any> = listOfNotNull(
            "Where is my Christmas tree? 🎄 🎄 #christmas",
            "Merry Christmas and Happy holidays! 🎄",
            "Wait? Is it Christmas already? Where did halloween go?",
            "I and Siri wish you Merry Christmas, ${user.name}!",
            "${user.name}! We should spend this holiday times together! 🎄",
            "How are you feeling this festive season? I feel like a little gift 🎁",
            "You are my Christmas reindeer, ${user.name} 🦌",
            "On Christmas holidays I love watching Home Alone! 🎄",
            "Home Alone vs Die Hard - which one is it going to be?! 🎄",
            "Happy Christmas! Do we have any presents? 🎅",
            "It's already Christmas season! ${user.name}, I am so happy to spend it with you! 🎁"
        )

        // Sad lines carry no attached block, so picking one changes nothing but the text shown.
        override fun isSad(): List<Any> = listOfNotNull(
            "I am quite sad... No mood for Christmas celebrations at all... 😓",
            "Whatever... This Christmas won't be fun anyways...",
            "Seems like you don't like spending time with me. It's fine though - I'll celebrate Christmas with Siri instead! You stay at home alone..."
        )

        override fun isPatreonSupporter(): List<Any> = listOfNotNull(
            "Hello my supporter, what are your plans for the Christmas days this year? 🎄",
            "${user.name}! My favorite Patreon supporter! All I want for Christmas is youuuuu 🎅"
        )

        override fun notAffectionate(): List<Any> = listOfNotNull(
            "Hey buddy! My best friend! I am going out with Siri play with a Christmas tree"
        )

        override fun isAffectionate(): List<Any> = listOfNotNull(
            "Hello cutie! Will you be my Santa 🎅 this Christmas? 😍",
            "${user.name} 😍 You can be my Santa and I will be your present!",
            "Merry Christmas ${user.name}! I hope we spend many more years together 😍 🎅",
            "Hey, my cutie! What gift would you like this Christmas? Me? 😳"
        )

        override fun isBored(): List<Any> = listOfNotNull(
            "Oh... I am so bored! It's Christmas time, ${user.name}... Why aren't we doing anything?",
            "Soooo booooreedd.... Why aren't we in Christmas mood already? 🎅 Do we have a Christmas tree?",
            "I am so bored I'll turn into a rudolf the reindeer... or gain weight and be like Santa... " with {
                // This block emits a FUN character mutation of -0.02 onto the user mutation queue,
                // so the bored complaint lowers that stat slightly when the block runs.
                Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.FUN, -0.02))
            }
        )

        override fun isFun(): List<Any> = listOfNotNull(
            "So, so, so! 🤩 I am so excited! I love this festive season! 🎅🎅",
            "Here is a mini quest for you - draw a Christmas tree and post on our Discord!"
        )

        // isFull and isHungry use listOf rather than listOfNotNull. With only non-null strings as
        // entries, both produce the same list.
        override fun isFull(): List<Any> = listOf(
            "OMG! I am so full... I can't even imagine how you people eat so much on Christmas..."
        )

        // The rich and poor lines print user.dust as the energy amount, so the number shown is
        // whatever that field holds when the list is built.
        override fun isRich(): List<Any> = listOfNotNull(
            "Wah! We have so much energy this Christmas! I think it's time to spend it all on presents for Moko! 🎄 ",
            "${user.name}, ${user.name} - we should definitely buy some Christmas clothing for the holidays! ${user.dust} energies! ",
            "Yey, yey! Christmas holidays are here! And that means new Christmas clothing! 🎁🎁🎁",
            "Our ${user.dust} energy +  ME = 🎁?"
        )

        override fun isPoor(): List<Any> = listOfNotNull(
            "Oh... It seems we don't have much energy coins this Christmas... So no presents? I mean.. It's fine. I have you. 🎁",
            "We should save more energy points for next Christmas... 🎁 I would like to buy a cute Christmas hoodie...",
            "We have... 1, 2.. oh, no... ${user.dust} energy points... How are we going to buy presents for Christmas?"
        )

        override fun isHappy(): List<Any> = listOfNotNull(
            "${user.name}! Let's watch a movie together this Christmas season! Do you have Netflix? 🎅",
            "${user.name}!! I am so happy to see you! Is it snowing outside? I can't see 🎅",
            "Trick or treat, ${user.name}! Hahaha, I am just kidding! It's Christmas time! 🎅",
            "Merry Christmas, ${user.name}! Here is a small gift from me! (+5 energy)" with {
                // The text promises +5 energy, and the block backs it with an EnergyMutationEvent
                // of 5 tagged with the SAY source. The shown amount and the emitted amount must be
                // changed together.
                Command.userMutationQueue.emit(
                    EnergyMutationEvent(5, ExperiencePointsMutationEvent.MutationSource.SAY)
                )
            }
        )

        // Like the sad lines, the hungry lines carry no attached block.
        override fun isHungry(): List<Any> = listOf(
            "${user.name}! I have a Christmas wish.... FEED ME PLEASE! 😣",
            "Finally, Christmas! I can get some free snacks, because you don't feed me!",
            "${user.name} - it's holiday season... will you finally feed me?"
        )
    }

}
