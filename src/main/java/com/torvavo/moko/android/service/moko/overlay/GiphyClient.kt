/*
 * Looks up a GIF URL for a search tag through the Giphy search API and returns it as an RxJava
 * Maybe. The request is sent when the Maybe is subscribed. The JSON reply is parsed into nested
 * maps and walked down to the first result's fixed-height image URL. The Maybe then succeeds with
 * that URL, completes empty when the URL is missing, or errors on an I/O failure.
 */
package com.torvavo.moko.android.service.moko.overlay

import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Maybe
import java.net.URLEncoder
import kotlin.random.Random

object GiphyClient {
    fun forTag(tag: String): Maybe<String> {
        // Each subscription sends a new request. With limit=1, the random offset of 0 to 9 picks
        // one of the first ten matches, so repeated calls can give different GIFs.
        return Maybe.create<String> { co ->
            val url = "https://api.giphy.com/v1/gifs/search?" +
                    "api_key=YOUR_GIPHY_API_KEY&" +
                    "q=${URLEncoder.encode(tag, "UTF-8")}&" +
                    "limit=1&" +
                    "offset=${Random.nextInt(0, 10)}&" +
                    "rating=PG-13&" +
                    "lang=en"

            // The API key is masked before logging
            Log.d("Gif", url.replace(Regex("api_key=[^&]*"), "api_key=***"))
            HttpExtensions.httpGet(
                url,
                { json ->
                    val result = try {
                        // Malformed JSON or a null parse result becomes an empty map. That leads
                        // to an empty completion rather than an error.
                        Gson().fromJson<Map<String, Any>?>(json, object: TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
                    } catch (e: Exception) { emptyMap<String, Any>() }
                    // An empty data list or any missing key down to fixed_height.url leaves gifUrl
                    // null, ending in co.onComplete() instead of onSuccess.
                    val data = (result["data"] as List<Map<String, Any>>?)?.firstOrNull()
                    val images = data?.get("images") as Map<String, Any>?
                    val gif = images?.get("fixed_height") as Map<String, Any>?
                    val gifUrl = gif?.get("url") as String?
                    gifUrl?.let(co::onSuccess) ?: co.onComplete()
                },
                { ioException -> co.onError(ioException) }
            )
        }
    }
}
