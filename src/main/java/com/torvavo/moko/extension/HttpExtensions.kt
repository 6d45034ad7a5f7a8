package com.torvavo.moko.extension

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.t

import d.e.b.b.i.g_2

import j.a0
import j.e_2
import j.f_2
import j.u
import j.v
import j.y
import j.z

import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * One shared client serves every request below; reassigning client changes it for all later calls.
 */
object HttpExtensions {
    private val JSON = u.b("application/json; charset=utf-8")
    var client = v.b_2()
        .apply {
            // Three settings of 15 seconds each are applied to the same builder before it is
            // built.
            a(15, TimeUnit.SECONDS)
            b(15, TimeUnit.SECONDS)
            c(15, TimeUnit.SECONDS)
        }
        .a()

    /**
     * The receiver string is the request target. The callbacks run asynchronously, each at most
     * once.
     */
    fun <T, K> String.postJson(json: String, fn: (String) -> T, failure: (IOException) -> K) {

        // Held back until the token arrives, so the Authorization header can carry it.
        val send: (String) -> Unit = { token ->
            val body: z = z.a(JSON, json)
            val request = y.a()
                .b(this)
                .run { a("Authorization", "Bearer $token") }
                .a(body)
                .a()
            client
                .a(request)
                .a(object : f_2 {
                    override fun onResponse(call: e_2?, response: a0?) {
                        // A null response calls neither fn nor failure; a null a() sends failure
                        // an "Empty Body" IOException.
                        response?.run {
                            a()?.run {
                                fn(o())
                            } ?: failure(IOException("Empty Body"))
                        }
                    }

                    override fun onFailure(call: e_2?, e: IOException?) {
                        // Log.w ignores isLogEnabled, so this is always attempted. A null e
                        // reaches neither callback.
                        Log.w("aa", e?.message ?: "")
                        e?.let { failure(it) }
                    }
                })
        }

        // If this chain yields null, no request is sent and no callback ever runs.
        FirebaseAuth.getInstance().b()?.a(false)
            ?.a(object : g_2<t> {
                override fun onSuccess(t: t) {
                    // A null token skips send, so neither fn nor failure is called.
                    t.d()?.run(send)
                }
            })
            ?.a(object : d.e.b.b.i.f_2 {
                override fun onFailure(e: Exception) {
                    failure(IOException("Cannot retreive auth token"))
                }
            })
    }

    fun <T, K> String.postJsonWithRaw(json: String, fn: (String) -> T, failure: (IOException) -> K) {

        // Unlike postJson, d() is put into the header without a null check.
        FirebaseAuth.getInstance().b()?.a(false)
            ?.a(object : g_2<t> {
                override fun onSuccess(t: t) {
                    val body: z = z.a(JSON, json)
                    val request = y.a()
                        .b(this@postJsonWithRaw)
                        .run { a("Authorization", "Bearer ${t.d()}") }
                        .a(body)
                        .a()
                    client
                        .a(request)
                        .a(object : f_2 {
                            override fun onResponse(call: e_2?, response: a0?) {
                                response?.run {
                                    a()?.run {
                                        fn(o())
                                    } ?: failure(IOException("Empty Body"))
                                }
                            }

                            override fun onFailure(call: e_2?, e: IOException?) {
                                e?.let { failure(it) }
                            }
                        })

                }
            })
            ?.a(object : d.e.b.b.i.f_2 {
                override fun onFailure(e: Exception) {
                    failure(IOException("Cannot retreive auth token"))
                }
            })
    }

    /**
     * The caller supplies the token; nothing is fetched from FirebaseAuth here.
     */
    fun <T, K> String.authGet(token: String, json: String, fn: (String) -> T, failure: (IOException) -> K) {

        val body: z = z.a(JSON, json)
        val request = y.a()
            .b(this)
            .run { a("Authorization", "Bearer $token") }
            .a(body)
            .b()
            .a()

        client
            .a(request)
            .a(object : f_2 {
                override fun onResponse(call: e_2?, response: a0?) {
                    response?.run {
                        a()?.run {
                            fn(o())
                        } ?: failure(IOException("Empty Body"))
                    }
                }

                override fun onFailure(call: e_2?, e: IOException?) {
                    e?.let { failure(it) }
                }
            })
    }

    fun <T, K> String.httpGet(fn: (String) -> T, failure: (IOException) -> K) {

        // No Authorization header is added.
        val request = y.a().b(this).b().a()
        client
            .a(request)
            .a(object : f_2 {
                override fun onResponse(call: e_2?, response: a0?) {
                    response?.run {
                        a()?.run {
                            fn(o())
                        } ?: failure(IOException("Empty Body"))
                    }
                }

                override fun onFailure(call: e_2?, e: IOException?) {
                    e?.let { failure(it) }
                }
            })
    }
}
