/*
 * Picks a random image from the day's top posts on the Animemes subreddit and pairs it with a chat
 * line in an expression offering to open it. The presentation fetches the listing over HTTP,
 * parses it with Gson into nested maps, drops NSFW posts, pulls out preview image URLs and emits
 * one result. Both callbacks end in onSuccess or onComplete, so neither signals an error to the
 * Maybe.
 */
package com.torvavo.moko.components.presentations.reddit

import android.content.Intent
import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.Time
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.actions.PhoneUnlockedAction
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.user.User
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Maybe
import java.io.IOException
import java.util.concurrent.TimeUnit

object AnimeMemesSubreddit : Triggerable(
    Triggerable.Fitness.HIGH,
    20,
    TimeUnit.HOURS,
    true
) {

    /**
     * listOfNotNull removes every null entry, so each line wrapped in given appears only when that
     * call yields a non-null string; the morning line, for example, appears only when
     * given(Time.isMorning()) returns it.
     */
    internal fun messages(user: User): List<String> = listOfNotNull(
            "Hey, baka! Do you like anime memes?",
            "${user.dust} 😅 dank meme is a dank meme",
            "What am I doing? 😏 Wasting my time on Reddit!",
            "Hahaha 😅 relatable?",
            "😅 me IRL?",
            "Do you like anime memes? 😀 #meme_review",
            "Do you know which anime this is from?",
            "MEME REVIEW! 😅 Rate this one!",
            "😅 Shall we rate some memes?",
            "MEME REVIEW! (Anime edition) 😅",
            "Whaaat 😅 This hits too close to my heart!",
            "😅 Oh, no! It's like looking in a mirror",
            "I saw this meme and straight through of you 😅",
            "Siri sent me an Anime meme 😤 She starts to copy me!",
            "You can't have a good day without a morning meme 😙".given(
                Time.isMorning()
            ),
            "Are you also not sleeping? 😏 I am browsing memes".given(
                Time.isNight()
            ),
            "🤭 This is so you!",
            "Hey, ${user.name}! 😏 What do you think?".given(
                user.character.affection > 0.7
            ),
            "Check out this meme! 😅 (It's not hentai, I promise)".given(
                user.character.affection > 0.75
            )
        )


    /**
     * Combines two withChance checks, pairing appearance or a phone unlock with 0.2 and a tap on
     * Moko with 0.1; the result is true when either check returns true.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean = withChance(
        newEvent == MokoAppearedAction ||
            newEvent is PhoneUnlockedAction, 0.2
    ) || withChance(
        newEvent is OnMokoTapAction, 0.1
    )

    override fun presentation(
        coreContext: CoreContext,
        event: Action,
        store: ActionStore,
        user: User
    ): Maybe<PresentableExpression> = timed { emitter ->
        Log.d("Aww", "starting...")
        // The query asks for at most four of the day's top posts, so the image comes from up to
        // four candidates.
        HttpExtensions.httpGet("https://www.reddit.com/r/Animemes/top.json?limit=4&t=day", { data: String ->
            val gson = Gson()
            // A body that fails to parse becomes an empty map, which leaves randomImage null and
            // makes the emitter complete without a value.
            val theMap = try {
                gson.fromJson<Map<String, Any>>(
                    data,
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            } catch (e: Exception) {
                emptyMap<String, Any>()
            }

            val randomImage = theMap.let {
                it["data"]
            }?.let {
                (it as Map<String, Any?>)["children"]
            }?.let {
                // Skip posts marked as NSFW
                (it as List<Any?>).filterNot {
                    (it as Map<String, Any?>)["data"]?.let { (it as Map<String, Any?>)["over_18"] } == true
                }
            }?.let {
                // Each remaining post maps to the source URL of its first preview image, or to
                // null when it lacks data, preview or images.
                it.map {
                    val dataVal = (it as Map<String, Any?>)["data"]
                    val preview = (dataVal as Map<String, Any?>?)?.get("preview")
                    val images = (preview as Map<String, Any?>?)?.get("images")
                    val first = (images as List<Any?>?)?.filterNotNull()?.firstOrNull()
                    val source = (first as Map<String, Any?>?)?.get("source")
                    val imageUrl = (source as Map<String, Any?>?)?.let { it["url"] as String }

                    imageUrl
                }
            }?.let {
                // The list can still hold nulls, so with four posts of which three lack a preview,
                // the pick is null three times in four and the Maybe completes empty.
                it.takeIf { it.isNotEmpty() }?.random()
            }?.replace("&amp;", "&")

            if (randomImage != null) {
                val messages = messages(user)
                // Reddit escapes ampersands in preview URLs as &amp;, which the replace above
                // undoes before parsing; FLAG_ACTIVITY_NEW_TASK lets the intent start from a
                // non-Activity context.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(randomImage))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)


                emitter.onSuccess(
                    PresentableExpression(
                        Say(
                            message = messages.random(),
                            action = SayAction(
                                "OPEN IMAGE",
                                intent
                            )
                        )
                    )
                )
            } else {
                emitter.onComplete()
            }
        }, { exception: IOException ->
            Log.d("Aww", exception.message)

            // On a network failure the Firebase user id, or UNKNOWN when nobody is signed in, is
            // attached to Crashlytics before the breadcrumb is logged.
            FirebaseAuth.getInstance()
                .uid
                .run { Crashlytics.setUserIdentifier(this ?: "UNKNOWN") }

            Crashlytics.log("Cannot retrieve ${this::class.java.simpleName} data")

            emitter.onComplete()
        })

    }


}
