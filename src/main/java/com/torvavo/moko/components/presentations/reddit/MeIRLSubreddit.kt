/*
 * Fetches the top posts of the me_irl subreddit and, when it finds a preview image, presents a Say
 * that pairs a randomly chosen line with an OPEN IMAGE action. isEligibleQualifier decides from
 * the incoming action whether presentation may run. presentation does its work inside timed and
 * reports the outcome through done. The HTTP request is asynchronous: onSuccess parses the
 * listing, picks a URL and reports success, while an empty pick or onFailure reports completion
 * with no content.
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

/**
 * Declared as an object, so it holds no per-user state and every value below is computed from the
 * arguments of each call.
 */
object MeIRLSubreddit : Triggerable(Triggerable.Fitness.HIGH, 6, TimeUnit.HOURS) {

    /**
     * Builds a fresh list on each call, so user.name and Time.isWeekend() are read at that moment.
     * listOfNotNull drops the given entry when it yields null, leaving ten or eleven lines, which
     * keeps random() below from ever seeing an empty list.
     */
    internal fun messages(user: User) = listOfNotNull(
        "Look ${user.name}, that's me IRL \ud83d\ude05",
        "Is it me or this hits too close to home? \ud83d\ude05",
        "Welp! \ud83d\ude06 I think I'm looking in a mirror!",
        "${user.name} IRL \ud83d\ude04",
        "I haven't met you in real life, but I feel this might be relevant! \ud83d\ude04",
        "${user.name}, that's definitely you \ud83d\ude0f",
        "This is sooooo Siri \ud83d\ude02 She's like that!",
        "Cutie, ${user.name} - does this resemble anything? \ud83e\udd2d",
        "This is how I feel every single day! \ud83e\udd2d",
        given("For our weekend mood, here is Moko IRL", Time.isWeekend()),
        "I made a meme, give me a rating from 1 to potato!"
    )

    /**
     * Matches MokoAppearedAction or PeriodicWakeup by equality and any OnMokoTapAction by type,
     * each condition paired with 0.1 in withChance. The second withChance runs only when the first
     * returns false.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        withChance(newEvent == MokoAppearedAction || newEvent == PeriodicWakeup, 0.1) ||
                withChance(newEvent is OnMokoTapAction, 0.1)

    /**
     * Every post maps to one list entry, and a post without a preview, images or source becomes a
     * null entry. For example, with 10 posts of which 3 have no preview, the shuffled pick lands
     * on a null in 3 of 10 runs, and that run ends in onComplete even though other posts had
     * images.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User) = timed { done ->
        Log.d("Aww", "starting...")
        // Top 10 posts of the past day. Only data.children[].data.preview.images[0].source.url is
        // followed, and the listing escapes & in that URL as &amp;, so it is decoded before
        // Uri.parse.
        HttpExtensions.httpGet(
            url = "https://www.reddit.com/r/me_irl/top.json?limit=10&t=day",
            onSuccess = { resultJson ->
                val result = try {
                    // The elvis covers a null result from Gson and the catch covers malformed
                    // JSON. Both give an empty map, so image below becomes null and the run ends
                    // with onComplete.
                    Gson().fromJson<Map<String, Any>?>(resultJson, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
                } catch (e: Exception) { emptyMap<String, Any>() }
                // random preview image url out of the listed posts
                val image = ((((result["data"] as Map<*, *>?)?.get("children") as List<*>?)?.filterNotNull()
                    ?.map { ((it as Map<*, *>)["data"] as Map<*, *>?)?.get("preview") }
                    ?.map { (((it as Map<*, *>?)?.get("images") as List<*>?)?.filterNotNull()
                        ?.firstOrNull() as Map<*, *>?)?.get("source") }
                    ?.map { (it as Map<*, *>?)?.let { source -> source["url"] as String } }
                    ?.shuffled()?.firstOrNull())
                    ?.replace("&amp;", "&"))
                if (image != null) {
                    // This is reached only with a non-null URL, and the line is drawn from
                    // messages(user) after the request has returned.
                    done.onSuccess(
                        PresentableExpression(
                            Say(
                                message = messages(user).random(),
                                action = SayAction(
                                    title = "OPEN IMAGE",
                                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(image)).apply {
                                        // This flag lets the view intent be started from a context
                                        // that is not an Activity.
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
                Log.d("MeIRL", it?.message)
                Crashlytics.log("Cannot retrieve ${this::class.java.simpleName} data")
                done.onComplete()
            }
        )
    }
}
