/*
 * Shows a random question title from this week's top ten /r/explainlikeimfive posts, reworded so
 * it reads after a casual prefix, together with a "just saying" body animation and a surprised
 * face. The flow matches the other Reddit presentations: httpGet runs inside timed, the success
 * callback parses the JSON into maps and picks a title, and done receives either a
 * PresentableExpression or onComplete(). Network errors are logged and also end with onComplete(),
 * so the Maybe never errors.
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
import com.torvavo.moko.user.User
import io.reactivex.Maybe
import java.util.concurrent.TimeUnit
import java.util.Locale

/**
 * Shows questions from /r/explainlikeimfive
 */
object ELISubreddit : Triggerable(fitness = Triggerable.Fitness.HIGH,
    frequency = 12, frequencyUnit = TimeUnit.HOURS) {

  /**
   * The prefix is glued straight onto the question, so each entry carries its own trailing space
   * or ends in a way that reads without one.
   */
  private val pre = listOf("Hmm, I'm curious ", "Do you know ", "Hmm... ", "Siri asked me ", "🤔 ", "I keep thinking - ", "🤨 ")

  override fun presentation(coreContext: CoreContext,
                            event: Action,
                            store: ActionStore,
                            user: User): Maybe<PresentableExpression> {

    return timed { done ->
      Log.d("Aww", "starting...")

      HttpExtensions.httpGet(
          "https://www.reddit.com/r/explainlikeimfive/top.json?limit=10&t=week",
          { result ->

            val parsedResult: Map<String, Any> = try {
              // A null parse or any exception becomes an empty map, so the data lookup below finds
              // nothing and the run ends through onComplete.
              Gson().fromJson<Map<String, Any>?>(result,
                  object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
            } catch (e: Exception) { emptyMap() }

            var question: String? = null

            parsedResult["data"]?.let { data ->

              val children = (data as Map<String, Any>)["children"]
              if (children != null) {
                // Only non-null titles shorter than 155 characters stay in the pool, and
                // randomOrNull gives null when none do.
                question = (children as List<*>)
                    .filterNotNull()
                    .map { ((it as Map<String, Any>)["data"] as Map<String, Any>?)?.get("title") as String? }
                    .filterNotNull()
                    .filter { it.length < 155 }
                    .randomOrNull()

                // The full "ELI5: " tag is removed first, then any remaining "ELI5" text, and
                // trimStart drops the leading spaces this leaves. Example: "ELI5: Why is the sky
                // blue?" becomes "Why is the sky blue?".
                question = question?.replace("ELI5: ", "")?.replace("ELI5", "")?.trimStart()
                // The first character is lowercased with the default locale so the question
                // continues the prefix. Example: "Do you know " plus "why is the sky blue?".
                question = question?.replaceFirstChar { it.lowercase(Locale.getDefault()) }
              }
            }

            if (question != null) {
              done.onSuccess(
                  PresentableExpression.invoke(
                      Say(text = "${pre.random()}$question"),
                      MokoAnimation(
                          BodyAnimation.I_AM_JUST_SAYING,
                          FaceAnimation.HappySurprise
                      )
                  )
              )
            } else {
              // Reached when the response has no data or children field, or no usable title.
              done.onComplete()
            }
          },
          { cause ->
            Log.d("ShowerThoughts", cause.message)
            // A failed request is logged and the Maybe completes empty.
            Crashlytics.log("Cannot retrieve ${javaClass.simpleName} data")
            done.onComplete()
          }
      )
    }
  }

  /**
   * Only appeared and periodic-wakeup events qualify, and that test is passed to withChance(0.1).
   */
  override fun isEligibleQualifier(newEvent: Action,
                                   eventStore: ActionStore,
                                   core: CoreContext,
                                   user: User): Boolean =

      (newEvent == MokoAppearedAction ||
          newEvent == PeriodicWakeup ||
          newEvent == PeriodicWakeup).withChance(0.1)
}
