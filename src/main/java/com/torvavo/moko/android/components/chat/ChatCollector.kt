/*
 * Posts a list of chat messages as JSON to one of two HTTP endpoints, one for collecting and one
 * for suggesting. Each call is wrapped in a Completable that mirrors the request's success or
 * failure.
 */
package com.torvavo.moko.android.components.chat

import com.torvavo.moko.android.components.chat.ChatAdapter.ChatMessage
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.toJSON
import io.reactivex.Completable

object ChatCollector {

    private const val CHAT_COLLECTOR_ENDPOINT = "https://cloud-functions.example/chatCollector"
    private const val CHAT_SUGGESTOR_ENDPOINT = "https://cloud-functions.example/chatSuggestor"

    /**
     * Nothing is sent until the Completable is subscribed. The response body is ignored, and a
     * failure becomes onError. If toJSON yields null, no request is made and the Completable never
     * terminates.
     */
    fun collect(messages: List<ChatMessage>) = Completable
        .create { done ->
            messages.toJSON()?.also { json ->
                HttpExtensions.postJson(
                    url = CHAT_COLLECTOR_ENDPOINT,
                    body = json,
                    onSuccess = { _ ->
                        done.onComplete()
                    },
                    onFailure = {
                        done.onError(it)
                    }
                )
            }
        }

    /**
     * Follows the same flow as collect with a different endpoint, so both methods share the same
     * null-JSON and error behaviour.
     */
    fun suggest(messages: List<ChatMessage>) = Completable
        .create { done ->
            messages.toJSON()?.also { json ->
                HttpExtensions.postJson(
                    url = CHAT_SUGGESTOR_ENDPOINT,
                    body = json,
                    onSuccess = { _ ->
                        done.onComplete()
                    },
                    onFailure = {
                        done.onError(it)
                    }
                )
            }
        }
}
