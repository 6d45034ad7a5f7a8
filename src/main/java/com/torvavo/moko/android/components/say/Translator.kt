/*
 * Sends text to a remote translation endpoint as a JSON body of the form {"text": ...} and wraps
 * the reply string in an RxJava Single that delivers on the Android main thread. The second
 * overload also puts source and target language codes in the query string and writes the reply or
 * error to the debug log.
 */
package com.torvavo.moko.android.components.say

import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.user.Language
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

object Translator {

    /**
     * Single.create is lazy, so the POST is sent again for each subscriber rather than when this
     * method is called. The reply body reaches onSuccess and any failure reaches onError.
     */
    fun translate(text: String): Single<String> {
        return Single.create<String> { emitter ->
            HttpExtensions.postJson("https://cloud-functions.example/translate", JSONObject().put("text", text).toString(), {
                emitter.onSuccess(it)
            }, {
                emitter.onError(it)
            })
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same request as the one-argument overload, but with from.code and to.code added as query
     * parameters.
     */
    fun translate(text: String, from: Language, to: Language): Single<String> {
        return Single.create<String> { emitter ->
            HttpExtensions.postJson("https://cloud-functions.example/translate?from=${from.code}&to=${to.code}",
            JSONObject().put("text", text).toString(), {
                Logger.d("$it")
                emitter.onSuccess(it)
            }, {
                Logger.d(it)
                emitter.onError(it)
            })
        }.observeOn(AndroidSchedulers.mainThread())
    }
}
