/*
 * Reacts to an app-open event for one package by producing a single randomly chosen spoken line.
 * Each presentation call builds a fresh MessageTemplate for the given user, whose overridden lists
 * hold the candidate lines for general and mood-specific cases. One entry of its presentables is
 * returned wrapped in Maybe.just.
 */
package com.torvavo.moko.components.presentations.apps

import com.torvavo.moko.Environment
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User

import io.reactivex.Maybe

/**
 * Passes 1 * 32L = 32 with the default HOURS unit, so the latch period is 32 hours instead of the
 * base's 12.
 */
object InstagramPresentable : AppTriggerable(AppPackage.instagram.packageName, 1 * 32L) {

    /**
     * Built anew on every call, so user.name and Environment.lastGuess are read at presentation
     * time, not once.
     */
    fun messagesTemplate(user: User): MessageTemplate = object : MessageTemplate(user) {
        // Entries wrapped in given carry a condition (a non-null lastGuess, or Halloween time);
        // filterNotNull drops any null entries before the list is returned.
        override fun generic() = listOf(
            "Oh, oh... Let's follow Donut factory! #donuts",
            "You sneaky, who are you following? You should only follow Moko AI!",
            with("Did you know I also have an Instagram account? @example_pet") {
                animation = MokoAnimation(BodyAnimation.EXCITEMENT, FaceAnimation.HappySurprise).asChain
            },
            given("Haha, I should post your photo of ${Environment.lastGuess}", Environment.lastGuess.notNull()),
            given("Oh, oh! Post that photo of ${Environment.lastGuess} you sent me! \ud83d\ude05", Environment.lastGuess.notNull()),
            given(
                with("You know, that photo of ${Environment.lastGuess} is much cuter! \ud83d\ude0a") {
                    animation = MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.HappyClosedEyes).asChain
                }, Environment.lastGuess.notNull()
            ),
            given(
                with("\ud83d\udc79 Full Instagram of nurse or vampire costumes... #halloween") {
                    animation = MokoAnimation(BodyAnimation.POINTING_BEHIND, FaceAnimation.Confused).asChain
                }, Environment.isHalloweenTime()
            ),
            "${user.name}, follow me! @example_pet",
            "Draw me and tag my channel @example_pet - I will reply to you :)",
        ).filterNotNull()

        // Mood lists are plain strings except the first isFun entry, which also sets an animation
        // chain.
        override fun isAffectionate() = listOf(
            "HEY! How are you following?! It's not like I care... but hey! \ud83d\ude24 #tsundere",
            "Rarara! You should only like my photos! I am getting jealous! \ud83d\ude24 #tsundere",
        )

        override fun isFun() = listOf(
            with("Rarara! Are you looking at cute boys or girls on Instagram?") {
                animation = MokoAnimation(BodyAnimation.LOOKING_BEHIND, FaceAnimation.HappyClosedEyes).asChain
            },
            "Hahaha, time to procrastinate on Instagram, you say? :D #lazy",
        )

        override fun notAffectionate() = listOf(
            "I see, that's where you rather spend your time instead of playing with me... \ud83d\ude24",
        )
    }

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> {
        // random() picks one entry uniformly per call and throws if presentables is empty.
        val presentable = messagesTemplate(user).presentables.random()
        return Maybe.just(presentable)
    }
}
