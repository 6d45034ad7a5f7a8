/*
 * Offers a random post title from the week's top todayilearned listing on Reddit as something for
 * Moko to say, with its TIL wording removed. isEligibleQualifier decides whether an appearance or
 * periodic wakeup may fire it. presentation fetches up to 15 posts, parses them with Gson, keeps
 * titles under 170 characters, picks one and rewrites its start. The outcome reaches timed's done
 * callback: onSuccess with the expression, or onComplete when no title comes out or the request
 * fails.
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
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import java.util.Locale

/**
 * One shared instance; Triggerable receives and interprets the HIGH fitness, the 32 with
 * TimeUnit.HOURS and the true flag.
 */
object TILSubreddit : Triggerable(
        Triggerable.Fitness.HIGH,
        32,
        TimeUnit.HOURS,
        true

) {
    /**
     * Taps do not qualify here, unlike the Showerthoughts trigger; only appearance and periodic
     * wakeup actions, gated by withChance with 0.1.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        return withChance(
                newEvent == MokoAppearedAction ||
                        newEvent == PeriodicWakeup ||
                        newEvent == PeriodicWakeup,
                0.1
        )
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        return timed { done ->
            Log.d("Aww", "starting...")

            // Weekly top listing, at most 15 posts; success and failure arrive in the two lambdas
            // that follow.
            HttpExtensions.httpGet("https://www.reddit.com/r/todayilearned/top.json?limit=15&t=week",
                    { resultJson ->
                        val json: Map<String, Any> = try {
                            // A null or unparsable body becomes an empty map, so the chain below
                            // short-circuits to null instead of throwing during parsing.
                            Gson().fromJson<Map<String, Any>?>(resultJson, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
                        } catch (e: Exception) { emptyMap() }
                        // Pick a random short post title and strip its "TIL" prefix
                        val quote = json["data"]?.let { it as Map<String, Any> }
                                ?.get("children")?.let { it as List<Map<String, Any>> }
                                ?.filterNotNull()
                                ?.map { it["data"]?.let { it as Map<String, Any> }?.get("title")?.let { it as String } }
                                ?.filterNotNull()
                                ?.filter { it.length < 170 }
                                ?.random()
                                ?.replace("TIL that", "")
                                ?.replace("TIL of", "")
                                ?.replace("TIL", "")
                                ?.trimStart()
                                ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

                        // The title was stripped in order: "TIL that bees dance" becomes " bees
                        // dance", then "bees dance", then "Bees dance". The longer phrases go
                        // first, since removing "TIL" alone would leave "that bees dance". Each
                        // replace removes every occurrence, not only a leading one.
                        if (quote != null) {
                            // Pairs the title, tagged #hmm, with a just-saying body pose and a
                            // happy-surprise face.
                            done.onSuccess(PresentableExpression(
                                    Say(message = "$quote #hmm"),
                                    MokoAnimation(BodyAnimation.I_AM_JUST_SAYING, FaceAnimation.HappySurprise)
                            ))
                        } else {
                            // Reached when the chain produced null, for example when the response
                            // lacks the data or children key.
                            done.onComplete()
                        }
                    },
                    {
                        // Logs the error message, sends this object's class name to Crashlytics
                        // and completes so the Maybe ends without a value.
                        Log.d("ShowerThoughts", it.message)
                        Crashlytics.log("Cannot retrieve ${this.javaClass.simpleName} data")
                        done.onComplete()
                    }
            )
        }
    }
}
