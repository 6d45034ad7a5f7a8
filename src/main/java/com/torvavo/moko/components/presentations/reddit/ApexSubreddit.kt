/*
 * Offers a teasing line with a button that opens a random top image from a subreddit, but only
 * when the user's bio shows liking for the matching favorite-media entry. isEligibleQualifier
 * gates the trigger on the incoming event and that bio sentiment. presentation then fetches the
 * subreddit's top listing and resolves the emitter handed to it by timed from inside the HTTP
 * callbacks. Both callbacks end by signalling done: onSuccess when an image URL is found, and
 * onComplete when none is found or the request fails.
 */
package com.torvavo.moko.components.presentations.reddit

import io.reactivex.Maybe

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.user.User

import android.content.Intent
import android.net.Uri

import java.util.concurrent.TimeUnit

/**
 * Offered at most once per four-hour cooldown; the high fitness is
 * passed straight to Triggerable.
 */
object ApexSubreddit : Triggerable(fitness = Triggerable.Fitness.HIGH, frequency = 4L, frequencyUnit = TimeUnit.HOURS) {

    /**
     * Built on each call so the user's name is put into the two lines that use it; every entry is
     * a non-null literal, so listOfNotNull keeps all seven and the presentation draws one
     * uniformly with random().
     */
    fun messages(user: User) = listOfNotNull(
        "Hey, baka! Wanna some Apex Legends memes?",
        "Psss, a secret top quality meme for you ;)",
        "Did I hear Apex? Yes, I did!",
        "Hey kid, wanna some memes? It's blue crystal quality!",
        "Lol, this is ${user.name} playing apex",
        "This is so you, ${user.name}...",
        "There we go again... ",
    )

    /**
     * Two checks are combined. The first is an event check with a random chance: 0.35 for Moko
     * appearing or a phone unlock, 0.3 for a tap, and because of || the tap chance is only
     * evaluated when the first gives false. The second is a bio check that maps the favorite-media
     * entity's sentiment to true when above 0.5, so 0.6 gives true, 0.5 gives false, and a missing
     * entity or sentiment gives null.
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean =
        notNull(
            given(
                withChance(newEvent == MokoAppearedAction || newEvent is PhoneUnlockedAction, 0.35) ||
                    withChance(newEvent is OnMokoTapAction, 0.3),
                notNull(user.character.bio.getEntity(Bio.favoriteMedia, "apex legends")?.sentiment?.let { it > 0.5 })
            )
        )

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> =
        timed { done ->
            Log.d("Apex", "starting...")
            // The query asks for at most 15 posts ranked top over the past week; the first lambda
            // handles a response body and the second handles an IOException.
            HttpExtensions.httpGet(
                "https://www.reddit.com/r/ApexOutlands/top.json?limit=15&t=week",
                { resultJson ->
                    val resultMap: Map<String, Any> = try {
                        // The TypeToken carries the generic Map type to Gson. Any exception while
                        // parsing is swallowed into an empty map, including the
                        // NullPointerException from !! when Gson returns null for an empty body;
                        // an empty map makes resultMap["data"] null and leads to the
                        // empty-completion branch.
                        Gson().fromJson<Map<String, Any>>(
                            resultJson,
                            object : TypeToken<Map<String, Any>>() {}.type
                        )!!
                    } catch (e: Exception) { emptyMap() }

                    // Skip NSFW posts and pick the preview image of a random remaining post
                    val imageUrl: String? =
                        (resultMap["data"] as Map<*, *>?)?.get("children")
                            ?.let { it as List<*> }
                            ?.filter { child -> ((child as Map<*, *>)["data"] as Map<*, *>?)?.get("over_18") != true }
                            ?.map { child ->
                                ((((child as Map<*, *>)["data"] as Map<*, *>?)?.get("preview") as Map<*, *>?)?.get("images") as List<*>?)
                                    ?.filterNotNull()
                                    ?.firstOrNull()?.let { image ->
                                        ((image as Map<*, *>)["source"] as Map<*, *>?)?.let { source -> source["url"] as String }
                                    }
                            }
                            ?.randomOrNull()
                            ?.replace("&amp;", "&")

                    // Reddit escapes preview URLs as HTML, so &amp; is turned back into & before
                    // the Uri is built.
                    if (imageUrl != null) {
                        // The chosen message and the image link are bundled into one Say; the
                        // Intent uses ACTION_VIEW on the parsed URL, so the system picks an app
                        // able to show it.
                        done.onSuccess(
                            PresentableExpression(
                                Say(
                                    message = messages(user).random(),
                                    action = Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl))
                                        .apply {
                                            // Assigning replaces any existing flags; Android
                                            // requires FLAG_ACTIVITY_NEW_TASK when an activity is
                                            // started from a context that is not an activity.
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        }
                                        .let {
                                            SayAction("OPEN IMAGE", it)
                                        }
                                )
                            )
                        )
                    } else {
                        // Reached when no URL results. For example, 15 posts with 3 marked over_18
                        // leave 12 candidates; a candidate without preview images maps to null
                        // rather than being removed, so if randomOrNull draws such a null, or the
                        // list is empty, the Maybe completes with no value.
                        done.onComplete()
                    }
                },

                { ioException ->
                    Log.d("Apex", ioException.message)
                    // The signed-in Firebase user id, or UNKNOWN when no one is signed in, is
                    // attached to Crashlytics before a log line naming the class is recorded.
                    FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                    FirebaseCrashlytics.getInstance().log("Cannot retrieve " + javaClass.simpleName + " data")
                    // The failure is not emitted as an error; the Maybe completes empty, the same
                    // as when no image is found.
                    done.onComplete()
                }
            )

        }
}
