/*
 * Sends JSON POSTs and GETs through one shared OkHttp client and reports each outcome either to a
 * success callback with the body text or to a failure callback with an IOException. The
 * authenticated POST paths first ask FirebaseAuth for the signed-in user's ID token. They build
 * and enqueue the request only inside the token success listener, so nothing is sent until the
 * token arrives. Every response handler follows the same shape. A status outside 200..299 closes
 * the response and reports "HTTP <code>", a missing body reports "Empty Body", and otherwise fn
 * gets the whole body as a string on an OkHttp worker thread.
 */
package com.torvavo.moko.extension

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpExtensions {
    /**
     * Content type for every request body built here: the caller's JSON string, sent as UTF-8.
     */
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * Every method in this object uses this client, with 15-second connect, read and write
     * timeouts. Assigning a new client changes only requests enqueued after that.
     */
    var client = OkHttpClient.Builder()
        .apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            writeTimeout(15, TimeUnit.SECONDS)
        }
        .build()

    /**
     * Called on the URL string, for example url.postJson(body, onResult, onError).
     * getIdToken(false) reuses the cached token unless it has expired.
     */
    fun <T, K> String.postJson(json: String, fn: (String) -> T, failure: (IOException) -> K) {

        // Kept as a lambda so the request is built only once a non-null token exists, with that
        // token sent as a Bearer header.
        val send: (String) -> Unit = { token ->
            val body: RequestBody = RequestBody.create(JSON, json)
            val request = Request.Builder()
                .url(this)
                .run { header("Authorization", "Bearer $token") }
                .post(body)
                .build()
            client
                .newCall(request)
                .enqueue(object : Callback {
                    override fun onResponse(call: Call?, response: Response?) {
                        // A null response calls neither fn nor failure. An error status sends failure
                        // an "HTTP <code>" IOException, and a null body() an "Empty Body" one.
                        response?.run {
                            if (!isSuccessful) {
                                close()
                                failure(IOException("HTTP ${code()}"))
                                return
                            }
                            // Ending with Unit keeps the block non-null, so the elvis calls
                            // failure only for a missing body, even when fn itself returns null.
                            body()?.run {
                                fn(string())
                                Unit
                            } ?: failure(IOException("Empty Body"))
                        }
                    }

                    override fun onFailure(call: Call?, e: IOException?) {
                        // This is this package's Log, whose w() ignores isLogEnabled. A null
                        // exception calls no failure.
                        Log.w("aa", e?.message ?: "")
                        e?.let { failure(it) }
                    }
                })
        }

        // If this chain yields null, no request is sent and failure is called.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener(object : OnSuccessListener<GetTokenResult> {
                override fun onSuccess(tokenResult: GetTokenResult) {
                    // A null token skips send and calls failure instead.
                    tokenResult.token?.run(send) ?: failure(IOException("Cannot retreive auth token"))
                }
            })
            ?.addOnFailureListener(object : OnFailureListener {
                // The cause is dropped, and the caller always sees the same fixed message.
                override fun onFailure(e: Exception) {
                    failure(IOException("Cannot retreive auth token"))
                }
            }) ?: failure(IOException("Cannot retreive auth token"))
    }

    /**
     * Same request and response handling as postJson, but built inline in the token listener. With
     * no signed-in user the chain ends at null, and neither callback runs.
     */
    fun <T, K> String.postJsonWithRaw(json: String, fn: (String) -> T, failure: (IOException) -> K) {

        // Unlike postJson, tokenResult.token is put into the header without a null check.
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)
            ?.addOnSuccessListener(object : OnSuccessListener<GetTokenResult> {
                override fun onSuccess(tokenResult: GetTokenResult) {
                    val body: RequestBody = RequestBody.create(JSON, json)
                    val request = Request.Builder()
                        .url(this@postJsonWithRaw)
                        .run { header("Authorization", "Bearer ${tokenResult.token}") }
                        .post(body)
                        .build()
                    client
                        .newCall(request)
                        .enqueue(object : Callback {
                            override fun onResponse(call: Call?, response: Response?) {
                                response?.run {
                                    if (!isSuccessful) {
                                        close()
                                        failure(IOException("HTTP ${code()}"))
                                        return
                                    }
                                    body()?.run {
                                        fn(string())
                                    } ?: failure(IOException("Empty Body"))
                                }
                            }

                            override fun onFailure(call: Call?, e: IOException?) {
                                e?.let { failure(it) }
                            }
                        })

                }
            })
            ?.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    failure(IOException("Cannot retreive auth token"))
                }
            })
    }

    /**
     * Uses a token supplied by the caller instead of FirebaseAuth, so it enqueues at once and
     * needs no signed-in user.
     */
    fun <T, K> String.authGet(token: String, json: String, fn: (String) -> T, failure: (IOException) -> K) {

        val body: RequestBody = RequestBody.create(JSON, json)
        val request = Request.Builder()
            .url(this)
            .run { header("Authorization", "Bearer $token") }
            .post(body)
            .get()
            .build()

        client
            .newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    response?.run {
                        if (!isSuccessful) {
                            close()
                            failure(IOException("HTTP ${code()}"))
                            return
                        }
                        body()?.run {
                            fn(string())
                        } ?: failure(IOException("Empty Body"))
                    }
                }

                // A null exception reaches neither callback.
                override fun onFailure(call: Call?, e: IOException?) {
                    e?.let { failure(it) }
                }
            })
    }

    @JvmName("postJsonTo")
    fun <T, K> postJson(url: String, body: String, onSuccess: (String) -> T, onFailure: (IOException) -> K) =
        url.postJson(body, onSuccess, onFailure)

    /**
     * Renamed for the same reason: the String.httpGet extension has the same JVM signature.
     */
    @JvmName("httpGetFrom")
    fun <T, K> httpGet(url: String, onSuccess: (String) -> T, onFailure: (IOException) -> K) =
        url.httpGet(onSuccess, onFailure)

    /**
     * Unauthenticated GET with no header or body. It handles status and body the same way as the
     * POST paths.
     */
    fun <T, K> String.httpGet(fn: (String) -> T, failure: (IOException) -> K) {

        val request = Request.Builder().url(this).get().build()
        client
            .newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call?, response: Response?) {
                    response?.run {
                        if (!isSuccessful) {
                            close()
                            failure(IOException("HTTP ${code()}"))
                            return
                        }
                        body()?.run {
                            fn(string())
                        } ?: failure(IOException("Empty Body"))
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    e?.let { failure(it) }
                }
            })
    }
}
