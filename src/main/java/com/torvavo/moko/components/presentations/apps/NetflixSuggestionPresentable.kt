/*
 * Suggests a highly rated Netflix title when the Netflix app triggers it. presentation first asks
 * the roulette endpoint for one random title. It then requests that title's details and takes the
 * Netflix web link from the availability list. The title and link feed messagesTemplate, and one
 * of the template's presentables is picked at random and passed to done.onSuccess. Missing data or
 * failed requests end the Maybe empty through done.onComplete, and network failures are also
 * logged to Crashlytics. The object holds no mutable state of its own, since each call keeps its
 * data in local closures.
 */
package com.torvavo.moko.components.presentations.apps

import io.reactivex.Maybe
import com.google.gson.Gson
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Command
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.say.PresentableExpression.Companion.empty
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

/**
 * Triggered by the Netflix package, latched for 32 hours.
 */
object NetflixSuggestionPresentable : AppTriggerable(AppPackage.netflix.packageName, hoursLatch = 32) {

    /**
     * Builds a template bound to user. title fills every prompt, and url backs every Link option.
     * The only caller shown passes the web link after rewriting "watch" to "title", so the links
     * open the title page rather than the player.
     */
    fun messagesTemplate(user:User, title:String, url:String) = object : MessageTemplate(user) {
        // Up to eight dialogs, each a prompt with answer options paired to a follow-up. Options
        // paired with empty, or with a copy of it that only sets a face animation chain, add no
        // follow-up line of their own here. filterNotNull drops any entry that withAnyDialog
        // returned as null, so the list may hold fewer than eight.
        override fun generic(): List<PresentableExpression?> = listOf(
            withAnyDialog(
                "Oh, have you watched movie $title?",
                Link("Okay, let's see!", url) to empty,
                "Maybe later..." to empty.copy(animation = MokoAnimation.of(FaceAnimation.CheekyTounge).asChain),
                "Don't want!" to "No probs! \uD83D\uDC7F"
            ),
            withAnyDialog(
                "Netflix time! Let's watch $title?",
                Link("Okay!", url) to empty,
                "Maybe later..." to empty.copy(animation = MokoAnimation.of(FaceAnimation.CheekyTounge).asChain),
                "Don't want!" to "Mmkkk! \uD83D\uDE24"
            ),
            withAnyDialog("Do you have Netflix? I love movie '$title'!",
                Link("Let's watch!", url) to empty,
                "I don't have Netflix" to "No worries, maybe next time!",
                "I've seen it!" to withAnyDialog(
                    "Oh, and did you like it?",
                    "I guess it's okay..." to animatedWith("\uD83D\uDE21 You've no idea what you talking about. It's not OKAY, okay? \uD83D\uDE02", BodyAnimation.NO_NO_NO),
                    "It sucks..." to animatedWith("\uD83D\uDE08 Watch your mouth, ${user.name}! I will cut your tongue!", BodyAnimation.CRAZY_GUESTURE)
                )
            ),
            withAnyDialog(
                "I heard $title is a good movie!",
                Link("Let's see!", url) to empty,
                "Not now" to empty.copy(animation = MokoAnimation.of(FaceAnimation.CheekyTounge).asChain),
                "I heard... STFU!" to animatedWith(
                    "\uD83D\uDE30",
                    MokoAnimation(BodyAnimation.ANNOYED, FaceAnimation.Fear)
                ).with {
                    // Attached through with to the follow-up of the "STFU" reply. The two events
                    // go onto the shared Command.userMutationQueue, and this one lowers happiness
                    // by 0.1.
                    Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, -0.1))
                    // Affection takes half the happiness penalty: 0.05 against 0.1.
                    Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.AFFECTION, -0.05))
                }
            ),
            withAnyDialog(
                "$title has a good rating on IMDb!",
                Link("Let's check!", url) to empty,
                "Not now" to empty.copy(animation = MokoAnimation.of(FaceAnimation.Wink).asChain)
            ),
            withAnyDialog(
                "Oh, oh, oh! $title has a good rating on IMDb!",
                Link("Let's watch!", url) to empty,
                "Not now" to empty.copy(animation = MokoAnimation.of(FaceAnimation.Wink).asChain)
            ),
            withAnyDialog(
                "Netflix! I was watching $title recently!",
                Link("Oh, show me!", url) to empty,
                "Good for you" to empty.copy(animation = MokoAnimation.of(FaceAnimation.CutelyUnsatisfied).asChain)
            ),
            withAnyDialog(
                "Ooooh, have you seen $title? It's pretty cool",
                Link("Oh, show me!", url) to empty,
                "Shhh!" to empty.copy(animation = MokoAnimation.of(FaceAnimation.CutelyUnsatisfied).asChain)
            )
        ).filterNotNull()

    }

    /**
     * Two chained requests: the first picks a random US Netflix title with IMDb at least 8 and RT
     * at least 80, and the second fetches that title's details to get its web link. A content_type
     * of "s" switches the second request to the show path. Every path ends by calling done exactly
     * once: onSuccess with one random dialog, or onComplete() on any failure.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> = timed { done ->
        // Pick a random well rated Netflix movie, then look up its details to find the Netflix link
        HttpExtensions.httpGet(
            url = "https://api.reelgood.com/v3.0/content/roulette/netflix?availability=netflix&content_kind=movie&minimum_imdb=8&minimum_rt=80&nocache=true&region=us",
            onSuccess = { text ->
                var map:MutableMap<String, Any> = mutableMapOf()
                val gson = Gson()
                try {
                    // Parses the roulette body into a generic map. Malformed JSON, or a JSON null
                    // that fails the !! check, is caught and becomes an empty map. The id check on
                    // the next line then ends the call with done.onComplete(), so no second
                    // request is made without an id.
                    map = gson.fromJson<MutableMap<String, Any>>(text, object : TypeToken<Map<String, Any>>() {}.type)!!
                } catch (e: Exception) { map = mutableMapOf() }
                if (!map.containsKey("id") || (map["id"] as String).isEmpty()) { done.onComplete(); return@httpGet }

                Log.d("Netflix", text)
                val title = map["title"] as String
                val contentType = if (map["content_type"] == "s") "show" else "movie"
                val netflixId = map["id"] as String

                HttpExtensions.httpGet(
                    url = "https://api.reelgood.com/v3.0/content/$contentType/${netflixId.trim()}?availability=onAnySource&interaction=true&region=us",
                    onSuccess = { jsonResponse ->
                        val jsonMap: MutableMap<String, Any> = try {
                            // Uses the same fallback as the first parse. An unreadable or null
                            // body becomes an empty map, so availability is absent, url stays
                            // null, and the call ends through done.onComplete().
                            gson.fromJson<MutableMap<String, Any>>(jsonResponse, object : TypeToken<Map<String, Any>>() {}.type)!!
                        } catch(e:Exception){ mutableMapOf() }

                        Log.d("netflix", jsonMap.toJSON()); Log.d("netflix", jsonMap.toString())

                        val availability = jsonMap["availability"]

                        var url:String? = null
                        availability?.let { availabilities ->
                            Log.d("netflix", "availability ---> ")
                            // availability is read as a list of source maps. find takes the first
                            // entry whose source_name is "netflix". If no entry matches, source is
                            // null and url keeps its null value.
                            val source = (availabilities as List<Map<String, Any>>).find { it["source_name"] == "netflix" }
                            // Only a matching source is opened. Its source_data map holds the
                            // link, and the other sources in the list are ignored.
                            source?.let { sourceData ->
                                val data = sourceData["source_data"] as Map<String, Any>
                                Log.d("netflix", "availability ---> head source data --->"); Log.d("netflix", data.toString())
                                // url is set only when web_link is present. A Netflix source
                                // without web_link falls through to the onComplete branch, just as
                                // a missing source does.
                                data["web_link"]?.let {
                                    Log.d("netflix", "availability ---> head source data ---> $it")
                                    // url is a var that this lambda captures and assigns, so the
                                    // compiler cannot smart cast it. It is copied into the val
                                    // netflixUrl below so that the null check can narrow it to
                                    // String. Example: a web_link ending in "/watch/123" becomes
                                    // ".../title/123" after the replace.
                                    url = it as String
                                }
                            }
                        }

                        val netflixUrl = url
                        if(netflixUrl != null) {
                            // Point the link at the title page instead of the player
                            done.onSuccess(messagesTemplate(user, title, netflixUrl.replace("watch", "title")).presentables.random())
                        }
                        else {
                            // Reached when the details request succeeded but produced no Netflix
                            // web link. Ending empty means nothing is presented for this trigger.
                            // Unlike the failure handlers, this path does not log to Crashlytics.
                            Log.d("netflix", "url false");done.onComplete()
                        }
                    },
                    onFailure = {
                                  Log.d("NetflixSuggestionPresentable", it.message)
                                  FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                                  FirebaseCrashlytics.getInstance().log("Cannot retrieve ${this::class.java.simpleName} data")
                        done.onComplete()
                    }
                )
            },
            onFailure = {
                Log.d("NetflixSuggestionPresentable", it.message)
                FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                FirebaseCrashlytics.getInstance().log("Cannot retrieve ${this::class.java.simpleName} data")
                done.onComplete()

            }
        )

    }


}
