/*
 * Sometimes comments after the user watches an advertisement. The AdvertisementWatched type check
 * is passed to withChance with 0.3, and when that qualifies, presentation builds a random quip
 * with a WATCH AGAIN action. That action carries an intent that opens MainActivity with the action
 * string INTENT_ACTION_WATCH_REWARD_ADD, so the quip also offers a way back to another ad. A
 * cheeky tongue face is supplied as the fallback animation.
 */
package com.torvavo.moko.components.presentations.misc

import android.content.Intent
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AdvertisementWatched
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.user.User
import io.reactivex.Maybe

/**
 * isLatched = false, so this can react to every watched ad.
 */
object OnAdsRewardPresentable : Triggerable(Fitness.HIGH, isLatched = false) {

    /**
     * Several lines insert user.name. Every entry is a non-null literal or template, so
     * listOfNotNull keeps them all and random() never sees an empty list.
     */
    private fun messages(user: User) = listOfNotNull(
        "Haha, this advertisement is funny... because I don't understand it! 😅",
        "Look what I am doing with my life - watching ads! 😅",
        "Yey, now I know what to buy for Siri 😅😅 Not!",
        "Wait... What was the ad about? I still don't understand 🙄",
        "Haha, cool - I wonder if Siri would like this as her birthday present 😆",
        "Wait... was this an advertisement? Wohoho! I thought it's a movie!",
        "Hehe, if Moko made an advertisement, it would be better. With explosions and donuts! 😆",
        "When I reach LVL 100, I will also make an advertisement - ${user.name} and Moko!",
        "${user.name}, is it me or I actually enjoyed this! 😆",
        "Haha, this is really cool toothpaste. Wait what? It's not about toothpaste? 😸",
        "There is a game - drink 1 glass of water for every ad you watch. 🥶",
        "(I wasn't actually watching) 🤫 🤭",
        "Cool... cool, cool, cool. ${user.name}, I don't get it though 🤫 🤭",
        "Hmmm, if I had a phone, I would probably get it! 😌",
        "I like this ad, but my back was against it. Well, my back liked this ad. 😅",
        "Did I learn anything today from this ad? 🤔 Yes, I am hungry!",
        "Cool stuff, cool stuff. But I don't have money for anything, lol ",
        "Hey, look at all those shiny pixels behind my back. Do it again!",
        "Thanks, ${user.name}! Did you learn anything from this ad?",
        "Yey, many shiny pixels! 🤩",
        "This comes with a bucket of water for only 999.99$! Order today! Haha 😅",
        "Can I use a fax machine to order it? I am an old lady, you see 🤣",
        "Wah, many shiny pixels behind my back! Let's watch another one? 🤩",
        "I like it! Watching ads is fun with you 🥰",
        "Cool, let's download a game? I can watch you play! 🥰",
        "🥰 Let's download a cool game! I can watch you play",
        "I become happier when we spend time together! Can we play a game? 😌",
    )

    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {

        // The type check alone is not the result: it is handed to withChance together with 0.3, so
        // the final answer also depends on that helper.
        return withChance(newEvent is AdvertisementWatched, 0.3)
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {

        val intent = Intent(coreContext.context, MainActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
        // is not an Activity. This flag lets the intent open MainActivity even if
        // coreContext.context is not one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The intent carries no extras, so this action string is what sets it apart from other
        // intents aimed at MainActivity.
        intent.action = "INTENT_ACTION_WATCH_REWARD_ADD"

        val action = SayAction("WATCH AGAIN", intent)

        val say = Say(text = messages(user).random(), action = action)
        val picked = PresentableExpression(say)
            .ifNotSet(MokoAnimation.of(FaceAnimation.CheekyTounge))
        return Maybe.just(picked)
    }
}
