/*
 * Checks a user name in three stages: length bounds, then an allowed-character pattern, then a
 * remote sentiment score. The result comes back through an RxJava Single. Local failures emit at
 * once, and only a name passing all three stages reaches sentimentCheck. Each subscription runs
 * the checks again and sends a new request.
 */
package com.torvavo.moko.user.security

import com.torvavo.moko.extension.HttpExtensions

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

import org.json.JSONArray
import org.json.JSONObject

object UserNameValidation {

    /**
     * Allows only ASCII letters, digits, space, underscore and hyphen. Because of the * quantifier
     * an empty string matches, so the length checks must run first.
     */
    internal fun passesCharactersTest(name: String) = name.matches("^[a-zA-Z0-9 _-]*\$".toRegex())

    operator fun invoke(name: String): Single<ValidationResult> =
            Single.create(SingleOnSubscribe<ValidationResult> { emitter ->
                when {
                    // Length runs before the character test, so a one-character illegal name
                    // reports TooShort. Lengths 2 to 30 inclusive pass.
                    name.length < 2 -> emitter.onSuccess(InvalidResult(InvalidResultReason.TooShort))
                    name.length > 30 -> emitter.onSuccess(InvalidResult(InvalidResultReason.TooLong))
                    !passesCharactersTest(name) -> emitter.onSuccess(InvalidResult(InvalidResultReason.ContainsIllegalCharacters))
                    else -> sentimentCheck(name, emitter)
                }
            })

    /**
     * quote escapes the name into a JSON string literal for the body, and the emitter is completed
     * from whichever callback runs.
     */
    fun sentimentCheck(name: String, done: SingleEmitter<ValidationResult>) {
        HttpExtensions.postJson(
                "https://functions.example/sentiment",
                """{
                 "message": ${JSONObject.quote(name)},
                 "fullResponse": true
                }""",
                { result ->
                    try {
                        // A malformed body or missing key throws here and is passed to done.onError,
                        // like a request failure.
                        val outerJson = JSONArray(result)

                        val sentences = (outerJson[0] as JSONObject).getJSONArray("sentences")
                        // Starting at 0.0 means an empty list or only non-negative scores yields
                        // ValidResult(0.0).
                        var minScore = 0.0
                        var maxScore = 0.0
                        for (i in 0 until sentences.length()) {
                            val score = sentences.getJSONObject(i).getJSONObject("sentiment").getDouble("score")
                            if (score < minScore) {
                                minScore = score
                            }
                            if (score > maxScore) {
                                maxScore = score
                            }
                        }

                        // The most negative sentence decides the outcome
                        when {
                            minScore <= -0.6 -> done.onSuccess(InvalidResult(InvalidResultReason.Explicit))
                            // Example: scores 0.3 and -0.4 give minScore -0.4, which is
                            // LowExplicit, while -0.05 gives ValidResult(-0.05).
                            minScore in -0.6..-0.1 -> done.onSuccess(InvalidResult(InvalidResultReason.LowExplicit))
                            else -> done.onSuccess(ValidResult(minScore))
                        }
                    } catch (e: Exception) {
                        done.onError(e)
                    }
                },
                { exception ->
                    done.onError(exception)
                }
        )
    }
}
