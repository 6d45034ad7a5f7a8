// Stand-in for every HTTP server the app calls: the game's own functions (translate, setContext,
// chatCollector, chatSuggestor, voiceMessage/voiceMessageTest2, sentiment, label, speak, clearCache,
// populateQuests, loadGoogleMapImage) and the public APIs (Giphy, OpenWeatherMap, reelgood, Reddit,
// uselessfacts). One JDK HttpServer on the loopback address, ephemeral port.
//
// Answers come from what a run or a test puts in before the request, per path (the URL path only;
// the host is dropped by StubRedirect):
//   put(path, body)            one answer, used once, in order (a queue per path)
//   set(path, body)            a standing answer, used whenever the queue of that path is empty
//   putSentiment / putLabels / putWeather / putGif / putFact / putRedditPosts / putNetflixTitle /
//   putVoiceReply / putBytes   the same, with the body shaped as the app's callers parse it
// With nothing put: translate hands back the "text" it was given; setContext, chatCollector,
// chatSuggestor, clearCache, populateQuests and POST speak acknowledge with {}; any other path
// answers 404 with a JSON error.
// Every request is recorded (requests(), awaitRequests()). client(base) / StubRedirect send every
// request of an OkHttpClient here, whatever its URL, e.g. HttpExtensions.client = server.client(HttpExtensions.client).
package com.torvavo.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlin.math.abs

class StubServer : Closeable {

    /** One request as it reached the server; `host` is the host the app addressed. */
    data class RecordedRequest(
        val method: String,
        val host: String,
        val path: String,
        val query: String?,
        val headers: Map<String, List<String>>,
        val body: String
    ) {
        fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value?.firstOrNull()

        /** The value of one query parameter, decoded. */
        fun queryParameter(name: String): String? = HttpUrl.parse("http://q/?" + (query ?: ""))?.queryParameter(name)
    }

    /** One answer: status, content type and body bytes. */
    class Answer(val status: Int, val contentType: String, val body: ByteArray) {
        constructor(status: Int, json: String) : this(status, "application/json; charset=utf-8", json.toByteArray())
    }

    data class RedditPost(val title: String, val imageUrl: String? = null, val over18: Boolean = false)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val queues = ConcurrentHashMap<String, ConcurrentLinkedQueue<(RecordedRequest) -> Answer>>()
    private val standing = ConcurrentHashMap<String, (RecordedRequest) -> Answer>()
    private val recorded = mutableListOf<RecordedRequest>()
    private val lock = Object()

    private val address = InetAddress.getLoopbackAddress()
    private val server: HttpServer = HttpServer.create(InetSocketAddress(address, 0), 0)
    private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "StubServer").apply { isDaemon = true } }

    val port: Int
    /** http://<loopback>:<port>/ */
    val baseUrl: HttpUrl

    init {
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = executor
        server.start()
        port = server.address.port
        baseUrl = HttpUrl.Builder().scheme("http").host(address.hostAddress).port(port).build()
    }

    // --- answers -------------------------------------------------------------------------------

    /** Queues one answer for `path` (a path such as "/sentiment", or a full URL whose path is taken). */
    fun put(path: String, body: String, status: Int = 200) = putAnswer(path) { Answer(status, body) }

    fun putBytes(path: String, body: ByteArray, contentType: String, status: Int = 200) =
        putAnswer(path) { Answer(status, contentType, body) }

    /** Queues an answer made from the request when it arrives. */
    fun putAnswer(path: String, answer: (RecordedRequest) -> Answer) {
        queues.getOrPut(key(path)) { ConcurrentLinkedQueue() }.add(answer)
    }

    /** A standing answer for `path`, used whenever nothing is queued for it. */
    fun set(path: String, body: String, status: Int = 200) {
        standing[key(path)] = { Answer(status, body) }
    }

    fun unset(path: String) {
        standing.remove(key(path))
    }

    /** functions/sentiment: `score` for the whole text, one sentence per entry of `sentenceScores`.
     *  A request with "fullResponse": true gets the full analysis array, any other the bare score. */
    fun putSentiment(score: Double, sentenceScores: List<Double> = listOf(score)) = putAnswer("/sentiment") { request ->
        val full = try {
            JsonParser().parse(request.body).asJsonObject.get("fullResponse")?.asBoolean == true
        } catch (e: Exception) {
            false
        }
        if (full) {
            Answer(200, gson.toJson(listOf(mapOf(
                "documentSentiment" to mapOf("score" to score, "magnitude" to abs(score)),
                "sentences" to sentenceScores.map { mapOf("sentiment" to mapOf("score" to it, "magnitude" to abs(it))) }
            ))))
        } else {
            Answer(200, gson.toJson(mapOf("score" to score, "magnitude" to abs(score))))
        }
    }

    /** functions/label: the picture's labels and web entities, description to score (0..1). */
    fun putLabels(labels: Map<String, Double>, webEntities: Map<String, Double> = emptyMap()) = put("/label", gson.toJson(listOf(mapOf(
        "labelAnnotations" to labels.map { (description, score) -> mapOf("description" to description, "score" to score) },
        "webDetection" to mapOf("webEntities" to webEntities.map { (description, score) -> mapOf("description" to description, "score" to score) })
    ))))

    /** OpenWeatherMap current weather; `state` is the "main" condition (Rain, Clear, Snow…), temp in °C. */
    fun putWeather(state: String, temp: Double, humidity: Double = 50.0) = put("/data/2.5/weather", gson.toJson(mapOf(
        "weather" to listOf(mapOf("main" to state)),
        "main" to mapOf("temp" to temp, "humidity" to humidity)
    )))

    /** Giphy search: one GIF whose fixed-height rendition is at `url`. */
    fun putGif(url: String) = put("/v1/gifs/search", gson.toJson(mapOf(
        "data" to listOf(mapOf("images" to mapOf("fixed_height" to mapOf("url" to url))))
    )))

    /** uselessfacts random fact. */
    fun putFact(text: String) = put("/random.json", gson.toJson(mapOf("text" to text, "language" to "en")))

    /** Reddit top.json of r/`subreddit`; preview URLs come escaped as HTML, as Reddit sends them. */
    fun putRedditPosts(subreddit: String, vararg posts: RedditPost) = put("/r/$subreddit/top.json", gson.toJson(mapOf(
        "kind" to "Listing",
        "data" to mapOf("children" to posts.map { post ->
            val data = mutableMapOf<String, Any>("title" to post.title, "over_18" to post.over18)
            post.imageUrl?.let { data["preview"] = mapOf("images" to listOf(mapOf("source" to mapOf("url" to it.replace("&", "&amp;"))))) }
            mapOf("kind" to "t3", "data" to data)
        })
    )))

    /** reelgood: the roulette pick and that title's details, listing Netflix at `webLink`. */
    fun putNetflixTitle(id: String, title: String, webLink: String, show: Boolean = false) {
        put("/v3.0/content/roulette/netflix", gson.toJson(mapOf("id" to id, "title" to title, "content_type" to if (show) "s" else "m")))
        put("/v3.0/content/${if (show) "show" else "movie"}/$id", gson.toJson(mapOf(
            "id" to id, "title" to title,
            "availability" to listOf(mapOf("source_name" to "netflix", "source_data" to mapOf("web_link" to webLink)))
        )))
    }

    /** voiceMessageTest2: the reply's text and its audio. */
    fun putVoiceReply(text: String, audio: ByteArray) =
        put("/voiceMessageTest2", gson.toJson(mapOf("text" to text, "data" to Base64.getEncoder().encodeToString(audio))))

    // --- recorded requests ---------------------------------------------------------------------

    fun requests(): List<RecordedRequest> = synchronized(lock) { recorded.toList() }

    fun requests(path: String): List<RecordedRequest> = requests().filter { it.path == key(path) }

    /** Waits until `count` requests reached `path` (or the timeout passed) and returns those seen. */
    fun awaitRequests(path: String, count: Int = 1, timeoutMillis: Long = 5000): List<RecordedRequest> {
        val end = System.currentTimeMillis() + timeoutMillis
        synchronized(lock) {
            while (recorded.count { it.path == key(path) } < count) {
                val left = end - System.currentTimeMillis()
                if (left <= 0) break
                lock.wait(left)
            }
        }
        return requests(path)
    }

    /** Forgets recorded requests and every queued and standing answer. */
    fun clear() {
        synchronized(lock) { recorded.clear() }
        queues.clear()
        standing.clear()
    }

    // --- pointing clients here -----------------------------------------------------------------

    fun interceptor(): Interceptor = StubRedirect(baseUrl)

    /** `base` with every request sent to this server (its timeouts and other settings kept). */
    fun client(base: OkHttpClient = OkHttpClient()): OkHttpClient = base.newBuilder().addInterceptor(interceptor()).build()

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    // --- serving -------------------------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        try {
            val request = RecordedRequest(
                method = exchange.requestMethod,
                host = exchange.requestHeaders.getFirst(StubRedirect.ORIGINAL_HOST) ?: exchange.requestHeaders.getFirst("Host") ?: "",
                path = exchange.requestURI.path,
                query = exchange.requestURI.rawQuery,
                headers = exchange.requestHeaders.toMap(),
                body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            synchronized(lock) {
                recorded.add(request)
                lock.notifyAll()
            }
            val answer = (queues[request.path]?.poll() ?: standing[request.path] ?: ::defaultAnswer)(request)
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
            if (answer.body.isNotEmpty()) exchange.responseBody.use { it.write(answer.body) }
        } finally {
            exchange.close()
        }
    }

    private fun defaultAnswer(request: RecordedRequest): Answer = when {
        request.path == "/translate" -> {
            val text = try {
                JsonParser().parse(request.body).asJsonObject.get("text")?.asString
            } catch (e: Exception) {
                null
            }
            if (text != null) Answer(200, "text/plain; charset=utf-8", text.toByteArray())
            else Answer(400, gson.toJson(mapOf("error" to "no text to translate")))
        }
        request.method == "POST" && request.path in ACKNOWLEDGED -> Answer(200, "{}")
        else -> Answer(404, gson.toJson(mapOf("error" to "nothing put for ${request.path}")))
    }

    private fun key(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) HttpUrl.parse(path)!!.encodedPath()
        else if (path.startsWith("/")) path else "/$path"

    companion object {
        /** Endpoints whose answer the app ignores: with nothing put they acknowledge with {}. */
        val ACKNOWLEDGED = setOf("/setContext", "/chatCollector", "/chatSuggestor", "/clearCache", "/populateQuests", "/speak")
    }
}

/** Sends every request of a client to `target` (scheme, host, port), keeping path, query, headers and
 *  body; the host the app addressed goes along in the X-Stub-Original-Host header. */
class StubRedirect(private val target: HttpUrl) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
        return chain.proceed(request.newBuilder().url(url).header(ORIGINAL_HOST, request.url().host()).build())
    }

    companion object {
        const val ORIGINAL_HOST = "X-Stub-Original-Host"
    }
}
