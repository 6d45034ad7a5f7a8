/*
 * On a tap on the character, fetches a random fact as JSON over HTTP and builds a spoken line from
 * its text field. The whole job runs inside timed, and its done emitter is settled later from the
 * asynchronous success or failure callback of httpGet. The SayAction attached to the line plays a
 * happy animation and queues a small happiness increase for the character when that action runs.
 */
package com.torvavo.moko.components.presentations.misc

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Command
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.OnMokoTapAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent

import io.reactivex.Maybe

import java.util.concurrent.TimeUnit
import java.util.Locale

object RandomFactPresentable : Triggerable(frequency = 52, frequencyUnit = TimeUnit.HOURS) {

    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User)
        = newEvent is OnMokoTapAction

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User) : Maybe<PresentableExpression> {
        return timed { done ->
            HttpExtensions.httpGet("https://uselessfacts.jsph.pl/random.json?language=en", { resultJson ->
                val gson = Gson()
                // Any JSON parse failure yields an empty map, so the text lookup below finds
                // nothing instead of letting the exception escape the HTTP callback.
                val map: Map<String, Any> =
                    try {
                        gson.fromJson<Map<String, Any>>(resultJson, object : TypeToken<Map<String, Any>>() {}.type)
                    } catch (e: Exception) {
                        mapOf()
                    }

                (map["text"] as String?)?.let { text ->
                    val action = SayAction("SMART MOKO!") {
                        MokoAnimation(BodyAnimation.HAPPY, FaceAnimation.HappyBlush).play()
                        // The 0.02 happiness gain goes through the shared mutation queue and
                        // happens only when the SayAction runs, not when the fact is first shown.
                        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.02))
                    }

                    // replaceFirstChar lowercases just the first character so the fact reads on
                    // from "did you know that". For example, "The sun..." becomes "the sun...". An
                    // empty text stays empty. Only a successfully parsed text reaches onSuccess.
                    val expression = PresentableExpression(
                        Say(message = "Oh, did you know that ${text.replaceFirstChar { it.lowercase(Locale.getDefault()) }} \uD83E\uDDD0", action = action),
                        MokoAnimation(
                            BodyAnimation.I_AM_JUST_SAYING,
                            FaceAnimation.Talking
                        )
                    )

                    // This call settles done with the finished expression. It runs only inside the
                    // branch taken when the parsed map holds a text value.
                    done.onSuccess(expression)
                }
            }, {
                // Network failures are logged and end through done.onComplete() rather than onSuccess.
                Log.w("Presentable", it.message)
                // Completing without a value means this tap produces no expression, instead of the
                // request error being passed on as a failure.
                done.onComplete()
            })
        }
    }
}
