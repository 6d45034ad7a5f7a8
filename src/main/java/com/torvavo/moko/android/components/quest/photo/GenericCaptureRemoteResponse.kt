/*
 * Returns a random message for a quest item from the Firestore "responses" collection, using a
 * seven-day local cache. get first compares a remote-config string with a locally stored copy and,
 * when they differ, purges the stored entry for the collection path. It then reads a cached list
 * from the "storable" preferences, fetching every document only when the list is absent, expired
 * or unreadable. A subject matches when either it or the item contains the other, ignoring case.
 * No match, any failure, or a wait longer than two seconds ends the Maybe empty, never with an
 * error.
 */
package com.torvavo.moko.android.components.quest.photo

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Clock
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.concurrent.TimeUnit

object GenericCaptureRemoteResponse {
    data class SubjectResponse (
        val subject: String = "",
        val responses: List<Response> = listOf()
    ) {
        data class Response (
            val message: String = "",
            val constraints: List<ResponseConstraint> = listOf()
        )

        data class ResponseConstraint (
            val constraintTarget: ConstraintTarget = ConstraintTarget.UNKNOWN,
            val constraintValue: Any = 0
        )

        /**
         * UNKNOWN is the default target, so a constraint whose target field is missing still
         * deserializes.
         */
        enum class ConstraintTarget {
            ENERGY,
            LEVEL,
            EXP,
            FOOD,
            FUN,
            AFFECTION,
            ADVENTURE,
            HAPPINESS,
            UNKNOWN
        }
    }

    /**
     * Returns its input unchanged, so every response of the matched subject is a candidate.
     */
    private fun fitlerConstaraint(
        responses: List<SubjectResponse.Response>
    ): List<SubjectResponse.Response> {
        return responses
    }

    fun AllGenericResponse(): CollectionReference {
        val firestore = FirebaseFirestore.getInstance()
        return firestore.collection("responses")
    }

    fun get(context: Context, item: String): Maybe<String> {
        return Maybe.create<String>{done->
            var remote = AllGenericResponse()
            val cacheExpirationKey = "cacheGenericResponse"
            val cacheExpirationTime = 7 to TimeUnit.DAYS

            try {
                val fetchedValue = FirebaseRemoteConfig.getInstance().getString(cacheExpirationKey)
                val localValue = LocalStorage.get(context, cacheExpirationKey)
                // The remote-config string works as a version marker: any change drops the stored
                // list and records the new value, so the next read refetches.
                if(localValue != fetchedValue) {
                    Log.d("withCached", "$cacheExpirationKey expired - local value: $localValue remote value: $fetchedValue")
                    LocalStorage.purge(context, remote.path)
                    LocalStorage.store(context, cacheExpirationKey, fetchedValue)
                } else {
                    Log.d("withCached", "$cacheExpirationKey cached - local value: $localValue remote value: $fetchedValue")
                }
            } catch (e: Exception) {
                // A failure here is only logged, and the cache read below still runs.
                Crashlytics.logException(e)
            }

            val type = object: TypeToken<ExpiringStorable<List<SubjectResponse>>>() {}.type
            // cached list, only while it has not expired
            val cached: List<SubjectResponse>? = context.getSharedPreferences("storable", 0)
                .getString(remote.path, null)?.let { json ->
                    try {
                        val storable = Gson().fromJson<ExpiringStorable<List<SubjectResponse>>>(json, type)
                        // An expired or unparsable entry gives null, which sends control to the
                        // network fetch below.
                        if (storable.expiringAtEpoch > Clock.now().millis) storable.element else null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            (cached?.let { Single.just(it) }).orElse {
                // Runs only when no live cached list was found.
                Single.create<List<SubjectResponse>> { emitter ->
                    remote.get().addOnSuccessListener { snap ->
                        val collection:MutableList<SubjectResponse> = mutableListOf()
                        for (doc in snap.documents) {
                            var r: SubjectResponse? = null
                            try {
                                // A document that fails to map is logged and skipped through
                                // continue, so one bad document does not fail the whole fetch.
                                r = doc.toObject(SubjectResponse::class.java)
                            } catch (e: Exception) {
                                Crashlytics.logException(e)
                                Log.w(
                                    "InvalidFirebaseScheme",
                                    "${doc.reference.id} ${e.message}"
                                )
                            }
                            (r?:continue).apply {
                                collection.add(this)
                            }
                        }
                        emitter.onSuccess(collection)
                    }.addOnFailureListener {
                        // An error is delivered only while subscribed; the subscriber below turns
                        // it into an empty completion.
                        if(!emitter.isDisposed)
                            emitter.onError(it)
                    }
                }.map {
                    // An empty result is not cached, so the next call queries Firestore again.
                    if(it.isNotEmpty()) {
                        val expiringAt = Clock.now().millis +
                            cacheExpirationTime.second.toMillis(cacheExpirationTime.first.toLong())
                        context.getSharedPreferences("storable", 0).edit()
                            .putString(remote.path, ExpiringStorable(it, expiringAt).toJSON())
                            .apply()
                    }
                    it
                }
            }.subscribe({responses->
                responses.firstOrNull{
                    // The first match in list order wins; for example, item "apples" matches
                    // subject "apple" because "apples" contains "apple".
                    it.subject.contains(item, true) || item.contains(it.subject, true) // to make sure singular / plural word will be checked
                }?.apply {
                    val filtered = fitlerConstaraint(this.responses)
                    if(filtered.isEmpty()) {
                        done.onComplete()
                        return@apply
                    } else {
                        // The pick is random on each call, so repeated calls for one item can
                        // return different messages.
                        val str = filtered.random().message
                        done.onSuccess(str)
                    }
                }.orElse {
                    done.onComplete()
                }
            }, { done.onComplete() })
        }.timeout(2, TimeUnit.SECONDS).onErrorComplete()
    }
}
