/*
 * Supplies Moko's reaction to a completed geo quest. isEligibleQualifier fires on every
 * GeoQuestSuccess. presentation then casts the event to reach its GeoQuest, builds a
 * MessageTemplate for the user and place, and lets pickSingle produce the result. The template's
 * overrides are buckets of lines, one per mood or state, that interpolate the place name, the
 * user's name or dust, and the current time of day.
 */
package com.torvavo.moko.components.presentations.quest

import com.torvavo.moko.Time
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.GeoQuestSuccess
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import java.util.Locale

/**
 * Unlike the food presentable, this passes no frequency and sets isLatched to false.
 */
object GeoQuestPresentable : Triggerable(isLatched = false) {
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = newEvent is GeoQuestSuccess

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ) = just {
        // The cast assumes presentation only receives events that passed isEligibleQualifier, and
        // any other Action would throw ClassCastException. It also smart-casts event so that
        // event.quest resolves.
        event as GeoQuestSuccess
        messages(user, event.quest)
            .pickSingle()
    }

    /**
     * Each override rebuilds its list on every call, so quest, user and Time.ofTheDay() are read
     * when a bucket is requested, not when messages returns the template.
     */
    fun messages(user: User, quest: GeoQuest) = object : MessageTemplate(user) {

        // The enum name is lowercased for prose. Time.TimeOfDay.Afternoon becomes "afternoon".
        // lowercase(Locale.getDefault()) follows the device's default locale.
        override fun generic(): List<Any> = listOf(
            "${quest.place.name}! So fun! \ud83d\ude00",
            "This place looks particularly beautiful this ${Time.ofTheDay().name.lowercase(Locale.getDefault())}!",
            "Yeyeyeeey! \ud83d\ude19 Travling with ${user.name}!",
        )

        // Three of the five lines name the time of day, lowercased in the same way as in generic.
        override fun isAffectionate(): List<Any> = listOf(
            "Oh! \ud83e\udd2d Are we going to have a date here?",
            "\ud83e\udd2d Hmmm... Is this a date?",
            "\ud83e\udd2d ${user.name} and Moko date ${Time.ofTheDay().name.lowercase(Locale.getDefault())}!",
            "Traveling with you this  ${Time.ofTheDay().name.lowercase(Locale.getDefault())} is so romantic \ud83e\udd70",
            "You, me and this beautiful ${Time.ofTheDay().name.lowercase(Locale.getDefault())} - what else can I wish for \ud83e\udd70",
        )

        override fun notAffectionate(): List<Any> = listOf(
            "This is a nice and professional trip between 2 friends :)",
            "My buddy, thank you for taking me here!",
            "My best buddy, I wanted to visit this place so much. Thank you!",
        )

        override fun isBored(): List<Any> = listOf(
            "I am bored. I mean, thank you for taking me here... But... ehh...",
            "${user.name}, you finally decided to take me out? \ud83d\ude12",
            "${quest.place.name}... Yeh... Nice \ud83d\ude12",
            "\ud83d\ude12 Yeah, cool...",
        )

        // take(10) keeps at most the first 10 characters of the place name, so "Copenhagen Zoo"
        // becomes "Copenhagen" while a shorter name stays whole.
        override fun isFun(): List<Any> = listOf(
            "Wowowowoooo \ud83e\udd29 ${quest.place.name.take(10)}ksdjfhsdjf or what was it!",
            "This is soooo fun! \ud83e\udd73 I like traveling! Yupyupyup!",
            "Rararararaaaa \ud83e\udd73  ${Time.ofTheDay().name.lowercase(Locale.getDefault())} trip with ${user.name}!",
        )

        override fun isFull(): List<Any> = listOf(
            "Are you taking me for a walk because I am fat?",
            "It's so nice to have a walk after eating so much! \ud83c\udf55",
            "We should now run circles around it so I lose weight!",
        )

        override fun isHungry(): List<Any> = listOf(
            "Ohoho! ${quest.place.name}! All this walking is making me even more hungry!",
            "We... walked... so much... I am so hungry...",
            "Do they have food in ${quest.place.name}? \ud83c\udf55",
            "I wish ${quest.place.name} had some pizza \ud83c\udf55 I am so hungry...",
            "Too much walking... I am starving!",
        )

        // This list holds a single line, so this bucket always yields the same text.
        override fun isPoor(): List<Any> = listOf(
            "We could buy something interesting here... But... we don't have energy points... Right?",
        )

        // user.dust is inserted as the count of energies the line talks about spending.
        override fun isRich(): List<Any> = listOf(
            "Hmmm, can we buy this place with our ${user.dust} energies? \ud83e\udd20",
            "Let's now spend all of our energy on useless stuff here! \ud83d\ude02",
        )

        override fun isHappy(): List<Any> = listOf(
            "I am so happy traveling with you! \u263a\ufe0f",
            "Moko and ${user.name} exploring ${quest.place.name}! What can be better! \u263a\ufe0f"
        )

        override fun isSad(): List<Any> = listOf(
            "Thank you for taking somewhere once in while... \ud83d\ude14",
            "Thanks. We don't really spend much time together, do we... \ud83d\ude14",
        )

        // Like isPoor, this bucket has exactly one line.
        override fun isPatreonSupporter(): List<Any> =
            listOf("See! Not only you are a Patreon, but you are a good adventurer as well!")
    }
}
