/*
 * Shows a meme from the dankmemes subreddit as a Say with an OPEN IMAGE action. It follows the
 * same request, parse and done flow as MeIRLSubreddit, but reads 8 posts and picks the URL with
 * randomOrNull. Its message pool depends on the user's character values, dust, patron tag and the
 * time of day. A tap always passes 1.0 to withChance here, while appearance and periodic wakeups
 * pass 0.1.
 */
package com.torvavo.moko.components.presentations.reddit

import android.content.Intent
import android.net.Uri

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit
import java.util.Locale

/**
 * Declared as an object with no fields, so each eligibility check and presentation works only from
 * its arguments.
 */
object MemesSubreddit : Triggerable(Triggerable.Fitness.HIGH, 20, TimeUnit.HOURS) {

    /**
     * The pool is rebuilt on each call. The two Time.ofTheDay() names are lowercased with the
     * default locale, and each given entry stays only when its threshold holds. For example, a
     * user with affection 0.8, hungriness 0.5 and dust 50 gets the affection line, because 0.8 >
     * .7. They lose the hunger line, because it needs below .35, and the energy line, because it
     * needs dust above 70. The unconditional lines keep the list from ever being empty for
     * random().
     */
    internal fun messages(user: User) = listOfNotNull(
        "MEME REVIEW! \ud83d\udc4f\ud83d\udc4f",
        "Okay, here is my meme of the day! \ud83d\ude00",
        "What time is it? It's time for some memes! \ud83d\ude00",
        "Oh look, it's time for your ${Time.ofTheDay().name.lowercase(Locale.getDefault())} meme!",
        given("Hey cutie, here is a meme for you \ud83e\udd70", user.character.affection > .7),
        given("\ud83d\ude12 here. meme for you.", user.character.entertainment < .3),
        given("I give you meme. You give me food! \ud83d\ude43", user.character.hungriness < .35),
        given("Let's invest our energy in this meme! \ud83e\udd2d", user.dust > 70),
        given("Special meme delivery to my Patron. \ud83e\udd29", user.tags.patron),
        "What happens when you join me with me? MEME! \ud83d\ude05",
        "( \u0361\u00b0 \u035c\u0296 \u0361\u00b0) Meme for ${user.name}",
        "FBI. OPEN UP! Here is your meme, kind sir.",
        "(\u261e\uff9f\u30ee\uff9f)\u261e MEME REVIEW!",
        given(
            "It's not like I care about you... but.. (\u2a2a_\u2a2a) here is a meme for you.",
            user.character.happiness < .4),
        "\u0ca5_\u0ca5  lololol",
        "Here is your daily meme (~\u203e\u25bf\u203e)~",
        "Wait! It's ${Time.ofTheDay().name.lowercase(Locale.getDefault())}?! And you haven't seen my memes yet?"
    )

    /**
     * Because || short-circuits, the tap check runs only when the appearance or wakeup check
     * returns false. Its chance of 1.0 differs from MeIRLSubreddit's 0.1.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance(newEvent == MokoAppearedAction || newEvent == PeriodicWakeup, 0.1) ||
                withChance(newEvent is OnMokoTapAction, 1.0)

    /**
     * randomOrNull returns null for a missing or empty children list. It can also return a null
     * entry from a post lacking preview data, and in either case the callback falls through to
     * onComplete.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User) = timed { done ->
        Log.d("Aww", "starting...")
        // Top 8 posts of the past day, read along the same data.children path as MeIRLSubreddit.
        // The &amp; in the preview URL is turned back into & before use.
        HttpExtensions.httpGet(
            url = "https://www.reddit.com/r/dankmemes/top.json?limit=8&t=day",
            onSuccess = { resultJson ->
                val result = try {
                    // A null parse result or a parse exception both become an empty map. The
                    // lookup chain then yields null instead of failing on a missing "data" key.
                    Gson().fromJson<Map<String, Any>?>(resultJson, object : TypeToken<Map<String, Any>>() {}.type) ?: mapOf()
                } catch (e: Exception) { mapOf<String, Any>() }

                // random preview image url out of the listed posts
                val image = ((((result["data"] as Map<*, *>?)?.get("children") as List<*>?)?.filterNotNull()
                    ?.map { ((it as Map<*, *>)["data"] as Map<*, *>?)?.get("preview") }
                    ?.map { (((it as Map<*, *>?)?.get("images") as List<*>?)?.filterNotNull()
                        ?.firstOrNull() as Map<*, *>?)?.get("source") }
                    ?.map { (it as Map<*, *>?)?.let { source -> source["url"] as String } }
                    ?.randomOrNull())
                    ?.replace("&amp;", "&"))
                if (image != null) {
                    // This call is made only when a URL survived the pick and the &amp; decoding.
                    // The else branch and onFailure both end with onComplete instead.
                    done.onSuccess(
                        PresentableExpression(
                            Say(
                                message = messages(user).random(),
                                action = SayAction(
                                    title = "OPEN IMAGE",
                                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(image)).apply {
                                        // This flag is needed for ACTION_VIEW to start from a
                                        // non-Activity context.
                                        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                )
                            )
                        )
                    )
                }
                else done.onComplete()
            },
            onFailure = {
                Log.d("dankmemes", it?.message)
                Crashlytics.log("Cannot retrieve ${this::class.java.simpleName} data")
                done.onComplete()
            }
        )
    }
}
