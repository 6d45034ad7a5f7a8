/*
 * Offers a random short post title from the day's top Showerthoughts listing on Reddit as
 * something for Moko to say. The trigger framework asks isEligibleQualifier whether an incoming
 * action may fire it. presentation then fetches the listing over HTTP, parses it with Gson and
 * walks data, children, data, title to reach the post titles. The result goes out through the done
 * callback that timed supplies: a success carries the PresentableExpression, while no usable title
 * or a failed request completes without a value.
 */
package com.torvavo.moko.components.presentations.reddit

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * A single shared instance; Triggerable receives and interprets the HIGH fitness, the 6 with
 * TimeUnit.HOURS and the true flag.
 */
object ShowerToughtsSubreddit : Triggerable(
        Triggerable.Fitness.HIGH,
        6,
        TimeUnit.HOURS,
        true
) {
    /**
     * Two separate withChance checks, each with 0.1: one for appearance or periodic wakeup
     * actions, one for taps.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        return withChance(
                newEvent == MokoAppearedAction ||
                        newEvent == PeriodicWakeup ||
                        newEvent == PeriodicWakeup,
                0.1
        ) || withChance(
                newEvent is OnMokoTapAction,
                0.1
        )
    }

    /**
     * Every path below ends in exactly one call on done, onSuccess or onComplete, including the
     * error callback.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        return timed { done ->
            Log.d("Aww", "starting...")
            // Asks for at most 8 of the day's top posts; the first lambda receives the body as a
            // string, the second receives the failure.
            HttpExtensions.httpGet("https://www.reddit.com/r/Showerthoughts/top.json?limit=8&t=day",
                    { resultJson ->
                        val json: Map<String, Any> = try {
                            // A body Gson cannot parse, or a null result, falls back to an empty
                            // map, so the lookup chain yields null; the unchecked casts in that
                            // chain sit outside this try.
                            Gson().fromJson<Map<String, Any>?>(resultJson, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
                        } catch (e: Exception) { emptyMap() }
                        // Pick a random short post title from the listing
                        val quote = json["data"]?.let { it as Map<String, Any> }
                                ?.get("children")?.let { it as List<Map<String, Any>> }
                                ?.filterNotNull()
                                ?.map { it["data"]?.let { it as Map<String, Any> }?.get("title")?.let { it as String } }
                                ?.filterNotNull()
                                ?.filter { it.length < 150 }
                                ?.takeIf { it.isNotEmpty() }
                                ?.random()

                        // quote is null when "data", "children" or every title under 150 characters
                        // is missing from the response.
                        if (quote != null) {
                            // Appends the #woah tag to the title and pairs it with a just-saying
                            // body pose and a confused face.
                            val presentableExpression = PresentableExpression(
                                    Say(message = "$quote #woah"),
                                    MokoAnimation(BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.Confused)
                            )
                            done.onSuccess(presentableExpression)
                        } else {
                            done.onComplete()
                        }
                    },
                    {
                        // Logs the error message, records this object's class name in Crashlytics
                        // (this inside the lambda is the enclosing object) and completes so the
                        // Maybe ends without a value.
                        Log.d("ShowerThoughts", it.message)
                        Crashlytics.log("Cannot retrieve ${this.javaClass.simpleName} data")
                        done.onComplete()
                    }
            )
        }
    }
}
