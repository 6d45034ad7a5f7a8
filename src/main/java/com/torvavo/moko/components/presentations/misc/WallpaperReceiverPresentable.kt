/*
 * Answers a WallpaperReceiverAction with a random line from mood-keyed message lists, paired with
 * a thankful body and HappyClosedEyes face animation. isEligibleQualifier decides whether the
 * action qualifies. presentation then builds a MessageTemplate for that user and draws one entry
 * from its presentables. The constructor hands Triggerable Fitness.VERY_HIGH and a 12 HOURS span,
 * and Triggerable decides how they are used.
 */
package com.torvavo.moko.components.presentations.misc

import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.WallpaperReceiverAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit

object WallpaperReceiverPresentable : Triggerable(
    Fitness.VERY_HIGH,
    12,
    TimeUnit.HOURS
) {

    /**
     * A new template is built on each call because the strings read user.name when they are
     * created, so a renamed user gets the current name. Each override supplies the lines for one
     * category, and MessageTemplate decides which categories end up in presentables.
     */
    private fun messages(user: User): MessageTemplate = object : MessageTemplate(user) {
        override fun isHappy() = listOf(
            "${user.name}! This wallpaper makes me even more happy! 😙",
            "I like your style of wallpaper! Our taste is quite similar 😙"
        )

        override fun generic() = listOf(
            "Not bad, not bad wallpaper at all ${user.name}!"
        )

        override fun isSad() = listOf(
            "Oh... you changed your wallpaper... soon you will change me as well.. 😔",
            "I am feeling quite sad... Instead of changing wallpapers, you should play with me...",
            "Oh... hmm... I don't like it..."
        )

        override fun notAffectionate() = listOf(
            "Hello my dear friendzoned buddy, this is a nice piece of art 😉",
            "Hey person-I-know, I don't like your wallpaper 😉",
            "Oh, new wallpaper? Good for you... 😕"
        )

        override fun isBored() = listOf(
            "Instead of going out for a walk with me, you change your wallpaper... 😔 bored...",
            "I feel so bored... 😔 Stop using some silly pictures for wallpaper and spend some time with me..."
        )

        override fun isPoor() = listOf(
            "New wallpaper? I... I hope you didn't need to pay for it... I already don't have energy...",
            "We can't afford a new wallpaper, ${user.name}! We're poor... 😔"
        )

        override fun isRich() = listOf(
            "Omg! Where did you get this wallpaper! Looks so expensive! 😏"
        )

        override fun isAffectionate() = listOf(
            "Hey cutie! I like your wallpaper 😊",
            "Wahh 😍 So pretty wallpaper! I like it (and you!)"
        )

        override fun isFun() = listOf(
            "😂 New wallpaper? WHAT ARE THOOOOSE?",
            "You know, this wallpaper is like a meme. Completely off topic, and therefore funny! 😂"
        )


        override fun isHungry() = listOf(
            "OMG! You changed a wallpaper?! Instead of feeding me? Really?? 😡"
        )


        override fun isFull() = listOf(
            "I am such a fatty. I even want to eat this wallpaper 🥴"
        )


        // Lines may carry Unicode emoji or plain text emoticons such as ";)", and both are kept in
        // the string exactly as written.
        override fun isPatreonSupporter() = listOf(
            "Wah! So cute wallpaper! 🙃 I should put it in my room... IF I HAD ONE! 😅",
            "Cute wallpaper! I like your style ;)"
        )
    }


    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // This is a type check, so any WallpaperReceiverAction instance qualifies. The store,
        // context and user are not consulted.
        return newEvent is WallpaperReceiverAction
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // random() throws NoSuchElementException if presentables is empty, and the result is
        // wrapped with Maybe.just, so the Maybe is built eagerly. The MokoAnimation is passed to
        // ifNotSet and only affects the chosen expression.
        return Maybe.just(
            messages(user).presentables.random()
                .ifNotSet(MokoAnimation(BodyAnimation.THANKFUL, FaceAnimation.HappyClosedEyes))
        )
    }
}
