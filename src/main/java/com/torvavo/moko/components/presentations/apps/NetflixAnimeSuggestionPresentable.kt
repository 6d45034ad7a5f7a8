/*
 * Suggests a title from the Reelgood catalog when Netflix opens or on a periodic wakeup, unless
 * the user's bio says they don't watch anime. Eligibility is decided by isEligibleQualifier, then
 * presentation runs two chained HTTP requests: a roulette request that picks one title, then a
 * details request for that title's id. The details give the Netflix web link, which is passed with
 * the title into messagesTemplate. One of its dialogs is picked at random and handed back through
 * the timed callback. Each failure or missing link ends the callback with no message.
 */
package com.torvavo.moko.components.presentations.apps

import com.google.gson.Gson
import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Time
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.AppOpenedAction
import com.torvavo.moko.components.actions.PeriodicWakeup
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.components.character.Bio
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.presentations.bio.Link
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.MessageTemplate
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.user.User
import java.util.concurrent.TimeUnit

object NetflixAnimeSuggestionPresentable : AppTriggerable(packageName = AppPackage.netflix.packageName, hoursLatch = 42, latchUnit = TimeUnit.MINUTES) {

    /**
     * Because && binds tighter than ||, the package check only applies to an AppOpenedAction,
     * while a PeriodicWakeup qualifies through withChance(0.75). Either way, the whole trigger is
     * blocked when the bio holds watchesAnime with the string value "false".
     */
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User) =
            (newEvent is AppOpenedAction && newEvent.packageName == packageName || (newEvent is PeriodicWakeup).withChance(0.75)) &&
                    !user.character.bio.hasEntity(Bio.watchesAnime, false.toString())

    /**
     * Builds a fresh anonymous MessageTemplate for one fetched title. Every dialog inserts title
     * and url, and context is needed so two of the dialogs can schedule a follow-up question.
     */
    fun messagesTemplate(context: Context, user: User, title: String, url: String) = object : MessageTemplate(user) {

        // listOfNotNull skips null entries, so the given(...) dialog, which depends on the bio
        // holding watchesAnime "true", joins the candidate list only when it yields a value.
        override fun generic() = listOfNotNull(
                withAnyDialog(
                        "Anime time! Have you seen $title on Netflix?",
                        Link("Let's watch!", url) to PresentableExpression.empty,
                        "Don't want!" to "Rrarara \uD83D\uDC7F"
                ),
                withAnyDialog(
                        "Oh, did you hear about $title on Netflix?",
                        Link("Let's watch!", url) to PresentableExpression.empty,
                        "Not interested!" to animatedWith("Fine! \uD83D\uDC7F", BodyAnimation.ANGRY)
                ),
                withAnyDialog(
                        "${Time.ofTheDay().name} are usually great for watching $title!",
                        Link("Let's watch!", url) to PresentableExpression.empty,
                        "Not interested!" to animatedWith("Rrarara \uD83D\uDC7F", BodyAnimation.ANNOYED)
                ),
                withAnyDialog(
                        "Netflix time! Let's watch $title anime?",
                        Link("Open now!", url) to PresentableExpression.empty.with {
                            // Runs inside the with block attached to the "Open now!" link reply.
                            // Choosing the link is therefore what schedules this follow-up, 3
                            // hours later.
                            withAnyDialog(
                                    "How did you like $title I suggested?",
                                    "I didn't watch" to "Oh, well... I'll see what else they have later... \uD83D\uDE43",
                                    "I loved it!" to animatedWith(
                                            "Yey! I like when you are happy!",
                                            FaceAnimation.HappyClosedEyes)
                            ).schedule(context, 3, TimeUnit.HOURS)
                        },
                        "Don't want!" to "Fine! \uD83D\uDE24"
                ),
                given(
                        withAnyDialog(
                                "You said you like anime! Let's watch $title on Netflix?",
                                Link("hai-haaaaai!", url) to PresentableExpression.empty,
                                "Don't want!" to "But.. but... $title? \uD83D\uDE24"
                        ),
                        user.character.bio.hasEntity(Bio.watchesAnime, true.toString())
                ),
                withAnyDialog(
                        "ANIME TIME! What do you think about $title?",
                        Link("Open netflix!", url) to PresentableExpression.empty.with {
                            withAnyDialog(
                                    "Hey baka! Did you like $title?",
                                    "I didn't watch" to animatedWith(
                                            "YOU DIDN'T WATCH MY ANIME? \uD83D\uDC7F",
                                            BodyAnimation.ANNOYED,
                                            FaceAnimation.SeriousUnsatisfied),
                                    "I loved it!" to animatedWith(
                                            "Yey! I like when you are happy!",
                                            FaceAnimation.HappyClosedEyes)
                                            .with { CharacterType.HAPPINESS.mutate(increase = 0.03) }
                            ).schedule(context, 3, TimeUnit.HOURS)
                        },
                        "Don't like!" to "But.. but... $title? \uD83D\uDE24"
                ))
    }

    /**
     * Each path below ends in exactly one call on done. onSuccess carries the chosen presentable;
     * onComplete covers bad responses, missing data or network failures and delivers no message.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User) =
            timed { done ->
                HttpExtensions.httpGet("https://api.reelgood.com/v3.0/content/roulette/netflix?availability=netflix&content_kind=movie&genre=39&nocache=true&region=us", onSuccess = { reelGoodResponse ->
                    val map = try {
                        // A parse error, or a null result rejected by !!, lands in the catch and
                        // becomes an empty map. The id check below then treats that the same as a
                        // response with no title.
                        Gson().fromJson<Map<String, Any>>(reelGoodResponse, object : TypeToken<Map<String, Any>>() {}.type)!!
                    } catch (e: Exception) {
                        emptyMap<String, Any>()
                    }

                    if (map.containsKey("id") && (map["id"] as String).isNotEmpty()) {
                        // A usable id means a title was picked, so the raw response is logged
                        // before its fields are read.
                        Log.d("Netflix", reelGoodResponse)
                        val triviaTitle = map["title"] as String
                        val triviaId = map["id"] as String
                        // Only a content_type of "s" selects the show endpoint; any other value,
                        // including a missing one, falls back to movie. For example, "s" with id
                        // "abc" requests .../content/show/abc.
                        val type = if (map["content_type"] == "s") "show" else "movie"

                        // The id is trimmed so stray whitespace does not end up in the URL path.
                        HttpExtensions.httpGet("""https://api.reelgood.com/v3.0/content/$type/${triviaId.trim()}?availability=onAnySource&interaction=true&region=us""", onSuccess = {
                            val json = try {
                                // Any parse failure again becomes an empty map. Then availability
                                // is null, url stays null and the request completes with no
                                // message.
                                Gson().fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)!!
                            } catch (e: Exception) {
                                emptyMap<String, Any>()
                            }
                            json.toJSON().let { Log.d("netflix", it) }
                            Log.d("netflix", "$json")
                            var url: String? = null
                            (json["availability"] as List<*>?)?.apply {
                                Log.d("netflix", "availability ---> ")
                                ((find { (it as Map<*, *>)["source_name"] == "netflix" }) as Map<*, *>?)?.let {
                                    // The Netflix entry is expected to carry a source_data map
                                    // holding its links.
                                    val sourceData = it["source_data"] as Map<*, *>
                                    Log.d("netflix", "availability ---> head source data --->")
                                    Log.d("netflix", "$sourceData")
                                    // url is set only when web_link is present; otherwise it stays
                                    // null.
                                    sourceData["web_link"]?.apply {
                                        Log.d("netflix", "availability ---> head source data ---> $this")
                                        // url is a local var assigned inside lambdas, so the later
                                        // null check cannot smart-cast it, which is why the
                                        // success call uses url!!.
                                        url = this as String
                                    }
                                }
                            }
                            if (url != null) {
                                // The watch link is turned into the title page link
                                done.onSuccess(messagesTemplate(coreContext.context, user, triviaTitle, url!!.replace("watch", "title")).presentables.random())
                            } else {
                                // The title has no Netflix web link, so presentation completes
                                // without suggesting anything.
                                Log.d("netflix", "url false")
                                done.onComplete()
                            }
                        }, onFailure = {
                            Log.d("NetflixSuggestionPresentable", it.message)
                            FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                            FirebaseCrashlytics.getInstance().log("Cannot retrieve ${javaClass.simpleName} data")
                            done.onComplete()
                        })
                    } else done.onComplete()
                }, onFailure = {
                    Log.d("NetflixSuggestionPresentable", it.message)
                    FirebaseCrashlytics.getInstance().setUserId(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                    FirebaseCrashlytics.getInstance().log("Cannot retrieve ${javaClass.simpleName} data")
                    done.onComplete()
                })
            }
}
