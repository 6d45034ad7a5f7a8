/*
 * Picks one image from today's top four posts on /r/aww and offers it with a cute line of text and
 * an "OPEN IMAGE" button. The work runs inside timed: httpGet fetches the listing, the success
 * callback parses it with Gson into nested maps and digs out a preview image URL, and the result
 * is handed to done. Every failure path (bad JSON, missing fields, no image, network error) ends
 * with done.onComplete(), so the Maybe finishes empty rather than with an error.
 * isEligibleQualifier decides which events may start it.
 */
package com.torvavo.moko.components.presentations.reddit

import android.content.Intent
import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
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
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit

/**
 * Find Cutie photos on /r/aww
 */
object AwwSubreddit : Triggerable(fitness = Triggerable.Fitness.HIGH,
    frequency = 6, frequencyUnit = TimeUnit.HOURS) {

  /**
   * The messages are rebuilt on each call so the time checks and the user's name and affection are
   * read fresh. listOfNotNull drops any entry that comes out null, so the entries qualified with
   * given can fall out of the pool.
   */
  private fun messages(user: User) = listOfNotNull(
      "I was browsing cute animals on Reddit 🥰 Check this out!",
      "Wahhh.. sooo cute! 🥰",
      "/r/aww is my favorite subreddit! 😙",
      "I am in love in Reddit - check out this cutie 🥰",
      "Cute images simply melts my heart! 😇",
      "Good morning needs cute photos! 😇".given(Time.isMorning()),
      "How about some cute pictures before sleep?".given(Time.isNight()),
      "Need to take a break from work?".given(Time.isAfternoon()),
      "Moko just being lazy on Reddit 😴",
      "Weekends are for browsing cute pictures!".given(Time.isWeekend()),
      "omg omg omg, such a cutie! 😅",
      "${user.name}! Look, look - I found so cute photo on Reddit!",
      "Hey baka ${user.name} - do you like cute photos? 🤭",
      "Cutie photo for a cutie ${user.name}".given(user.character.affection > 0.6),
      "This is you! 😅 100%")

  override fun presentation(coreContext: CoreContext,
                            event: Action,
                            store: ActionStore,
                            user: User): Maybe<PresentableExpression> {

    return timed { done ->
      Log.d("Aww", "starting...")

      HttpExtensions.httpGet(
          "https://www.reddit.com/r/aww/top.json?limit=4&t=day",
          { result ->
            val parsedResult: Map<String, Any> = try {
              // The TypeToken gives Gson the generic Map<String, Any> type, so nested JSON objects
              // come back as maps and arrays as lists.
              Gson().fromJson<Map<String, Any>?>(result,
                  object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: JsonParseException) {
              null
            } ?: run {
              done.onComplete()
              // This labeled return leaves only the success lambda, so nothing below runs after
              // done has been completed.
              return@httpGet
            }

            var imageUrl: String? = null
            parsedResult["data"]?.let { data ->
              val children = (data as Map<String, Any>)["children"]
              if (children != null) {
                // Each post is walked through data, then preview, then images[0], then source,
                // then url. A post missing any of these maps to null, and the nulls stay in the
                // list. randomOrNull can therefore pick a null entry, and the run then completes
                // empty even if other posts had images. It returns null on an empty list.
                imageUrl = (children as List<*>)
                    .filterNotNull()
                    .map { (it as Map<String, Any>)["data"] as Map<String, Any>? }
                    .map { it?.get("preview") as Map<String, Any>? }
                    .map { it?.get("images") as List<*>? }
                    .map { it?.filterNotNull()?.firstOrNull() as Map<String, Any>? }
                    .map { it?.get("source") as Map<String, Any>? }
                    .map { source -> source?.let { it["url"] as String } }
                    .randomOrNull()

                // The preview URL comes back with & written as &amp;; without undoing that the
                // link's query parameters would be broken.
                imageUrl = imageUrl?.replace("&amp;", "&")
              }
            }

            if (imageUrl != null) {
              val openImageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl))
                  .apply {
                    // The intent is started from outside an Activity, and Android needs
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  }
              // The Say carries a random message and an action whose intent opens the image URL in
              // a viewer.
              done.onSuccess(
                  PresentableExpression(
                      say = Say(
                          text = messages(user).random(),
                          action = SayAction(title = "OPEN IMAGE", intent = openImageIntent)
                      )
                  )
              )
            } else {
              done.onComplete()
            }
          },
          { cause ->
            Log.d("Aww", cause.message)
            // The network failure is only logged, and the Maybe completes empty so the caller sees
            // no error.
            Crashlytics.log("Cannot retrieve ${javaClass.simpleName} data")
            done.onComplete()
          }
      )
    }
  }

  override fun isEligibleQualifier(newEvent: Action,
                                   eventStore: ActionStore,
                                   core: CoreContext,
                                   user: User): Boolean {

    // The appeared and periodic-wakeup events are one test passed to withChance(0.12). A tap is a
    // separate test passed to withChance(0.05), and the two results are ORed.
    return (newEvent == MokoAppearedAction ||
        newEvent == PeriodicWakeup).withChance(0.12) ||

        (newEvent is OnMokoTapAction).withChance(0.05)
  }
}
