/*
 * Extension and helper functions for the app: Rx wrappers around background layout inflation, Play
 * services Tasks and Firestore reads; bitmap and camera-frame conversion; preference-backed
 * latches and a cached Firestore collection fetch; plus small Kotlin conveniences. The latch
 * helpers share the "latching" preferences file, where each key holds an expiry time in epoch
 * milliseconds that commitLatch and latchRun write and latchExpired and latchRun read. withCached
 * keeps fetched lists in the "storable" file keyed by collection path. Apart from the
 * frequencyCache map, the functions keep no state of their own.
 */
package com.torvavo.moko.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.YuvImage
import android.media.Image
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.view.ViewCompat

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.torvavo.moko.CharacterAnimator
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.executionContext
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.service.MessageEvent
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserMutationBatch
import com.unity3d.player.UnityPlayer

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.lang.reflect.Type
import java.security.MessageDigest
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.ClosedRange
import kotlin.ranges.IntRange

/**
 * Lets a subscription be written as `subscribe(...).addTo(bag)` so the bag disposes it together
 * with its siblings.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * Nests the whole receiver inside the target, so disposing the target also disposes everything
 * already held by the receiver.
 */
fun CompositeDisposable.moveTo(disposables: CompositeDisposable) {
    disposables.addAll(*arrayOf<Disposable>(this))
}

/**
 * The relative string is measured against Clock.now(), not the system clock. The threshold is the
 * coarsest unit reported, so with the one-day default anything inside the same day reads as today
 * rather than in hours.
 */
fun Date.ago(threshold: Long = DateUtils.DAY_IN_MILLIS): String =
        DateUtils.getRelativeTimeSpanString(time, Clock.now().millis, threshold).toString()

/**
 * Errors thrown while setting up the inflation are passed to the Maybe. cache() makes every later
 * subscriber share the one inflated view instead of inflating again.
 */
fun asyncInflate(context: Context, res: Int): Maybe<View> =
        Maybe.create(MaybeOnSubscribe<View> { done ->
            try {
                AsyncLayoutInflater(context).inflate(res, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
                    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                        done.onSuccess(view)
                    }
                })
            } catch (exception: Exception) {
                done.onError(exception)
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .cache()

/**
 * Inflates poolOf separate copies and emits each view as its inflation finishes. Indices from
 * Int.times start at 1, which is why completion is checked against poolOf and not poolOf - 1.
 * Errors end the stream quietly as empty.
 */
fun asyncInflate(context: Context, res: Int, poolOf: Int = 1): Observable<View> =
        Observable.create(ObservableOnSubscribe<View> { done ->
            poolOf.times { i ->
                try {
                    AsyncLayoutInflater(context).inflate(res, null, object : AsyncLayoutInflater.OnInflateFinishedListener {
                        override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
                            done.onNext(view)
                            if (i == poolOf) done.onComplete()
                        }
                    })
                } catch (exception: Exception) {
                    done.onError(exception)
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty())

/**
 * Each inflated view is wrapped by the factory and placed in the RecyclerView's recycled pool, so
 * the first binds can reuse ready holders. The caller owns the returned Disposable and should
 * dispose it with the view.
 */
fun <T : RecyclerView.ViewHolder> RecyclerView.asyncPreparePoolOf(res: Int, poolOf: Int, factory: (View) -> T): Disposable {
    val pool = recycledViewPool
    return asyncInflate(this.context, res, poolOf)
            .map(Function<View, T> { factory(it) })
            .subscribe(Consumer<T> {
                pool.putRecycledView(it)
            })
}

/**
 * Picks a typed put for String, Int and Long and falls back to putSerializable for anything else.
 * A repeated key keeps the last value.
 */
fun <T : Serializable> bundleOf(vararg pairs: Pair<String, T>): Bundle {
    val bundle = Bundle()
    pairs.forEach {
        when (it.second) {
            is String -> bundle.putString(it.first, it.second as String)
            is Int -> bundle.putInt(it.first, it.second as Int)
            is Long -> bundle.putLong(it.first, it.second as Long)
            else -> bundle.putSerializable(it.first, it.second)
        }
    }
    return bundle
}

/**
 * Null children are skipped, so the list may be shorter than childCount.
 */
fun ViewGroup.children() = (0 until childCount).mapNotNull { getChildAt(it) }
inline fun <reified T : View> ViewGroup.typedChildren() = children().filterIsInstance<T>()

/**
 * Defaults to the unit range. For example, 1.3 gives 1.0, -0.2 gives 0.0 and 0.4 is returned
 * unchanged.
 */
fun Float.clamp(from: Float = 0.0f, to: Float = 1.0f): Float {
    return when {
        this < from -> from
        this > to -> to
        else -> this
    }
}

/**
 * Stores now plus the span as the key's expiry. For example, 10 minutes stores now + 600000 ms,
 * and latchExpired turns true after that.
 */
fun Context.commitLatch(key: String, value: Long, unit: TimeUnit) = this
        .getSharedPreferences("latching", Context.MODE_PRIVATE)
        .edit()
        .putLong(key, Clock.now().millis + unit.toMillis(value))
        .apply()

/**
 * These operators let a CharacterAttribute be tested with `in` against a range by its value. Both
 * ends are inclusive.
 */
operator fun ClosedFloatingPointRange<Float>.contains(element: CharacterAttribute) = contains(element.value)

operator fun ClosedRange<Float>.contains(element: CharacterAttribute) = contains(element.value)

operator fun IntRange.contains(element: CharacterAttribute) = element.value >= first && element.value <= last

/**
 * Scales by densityDpi / 160. For example, 10 dp on a 480 dpi screen gives 30 px.
 */
fun Context.dpToPixel(dp: Float) = dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

/**
 * Null reads as false, so nullable platform flags can be used directly in conditions.
 */
fun Boolean?.flat() =
        when (this) {
            null -> false
            else -> this
        }

@JvmName("flatOf")
fun flat(value: Boolean?) = value.flat()

/**
 * Process-wide and never pruned: every call after the first appends a timestamp under its key.
 */
val frequencyCache = mutableMapOf<String, MutableList<Long>>()

/**
 * The first call for a key only records the time and returns 0. Later calls count earlier stamps
 * inside a window of 5 × lenient minutes, record the current call, and divide the count by 20 ×
 * lenient. For example, with lenient 1 and 10 stamps in the last 5 minutes, the result is 10 / 20
 * = 0.5.
 */
fun frequency(key: String, lenient: Double): Double {
    if (frequencyCache[key] == null) {
        frequencyCache[key] = mutableListOf(System.currentTimeMillis())
        return 0.0
    }

    val recent = frequencyCache[key]!!.filter { it + 5 * lenient * 60 * 1000 > System.currentTimeMillis() }
    frequencyCache[key]?.add(System.currentTimeMillis())
    return recent.size / (20 * lenient)
}

/**
 * Finds the first '#' that starts the text or follows whitespace. The character class includes the
 * space, so a match can run across words until a character outside the class. The result is
 * trimmed, and null means no hashtag.
 */
val String.hashtag: String?
    get() = "(?:\\s|^)#[A-Za-z0-9\\-\\.\\_ ]+(?:\\s|$)".toRegex().find(this)?.value?.trim()

/**
 * head throws on an empty collection; tail simply returns an empty list.
 */
val <T> Collection<T>.head: T get() = first()
val <T> Collection<T>.tail: List<T> get() = drop(1)

/**
 * Lets a value be written as `x given cond`, which yields null when the condition fails, so it can
 * chain with ?: or orElse.
 */
infix fun <T : Any> T.given(condition: Boolean) = if (condition) this else null

@JvmName("givenIf")
fun <T> given(command: T, given: Boolean): T? = if (given) command else null

/**
 * Hashes the UTF-8 bytes and renders each byte as two lowercase hex digits, so MD5 gives 32
 * characters and SHA-256 gives 64.
 */
private fun hashString(input: String, algorithm: String): String {
    val bytes = MessageDigest
            .getInstance(algorithm)
            .digest(input.toByteArray())
    var result = ""
    for (byte in bytes) {
        result += "%02x".format(byte)
    }
    return result
}

fun String.md5() = hashString(this, "MD5")

fun String.sha256() = hashString(this, "SHA-256")

/**
 * Allows `handler { ... }` to post the block to that handler's looper.
 */
operator fun Handler.invoke(fn: () -> Unit) {
    post(fn)
}

/**
 * True when the date plus the span already lies in the past. For example, a date 3 days ago with 2
 * days gives 1 day ago, so it is older. isWithin is the exact negation.
 */
fun DateTime.isOlderThan(time: Long, unit: TimeUnit) = plus(unit.toMillis(time)).isBeforeNow()
fun DateTime.isWithin(time: Long, unit: TimeUnit) = !isOlderThan(time, unit)
@JvmName("isWithinOf")
fun isWithin(date: DateTime, time: Long, unit: TimeUnit) = date.isWithin(time, unit)

fun logException(t: Throwable) = Crashlytics.logException(t)

/**
 * Reads the system setting that Firebase Test Lab devices set to "true".
 */
fun isRunningOnTestLab(context: Context) = Settings.System.getString(context.contentResolver, "firebase.test.lab") == "true"

fun Context.isScreenActive(): Boolean {
    // A missing power service counts as inactive.
    val pm = getSystemService(Context.POWER_SERVICE) as PowerManager?
    return pm?.isInteractive.flat()
}

/**
 * A key that was never latched reads 0 and therefore counts as expired.
 */
fun Context.latchExpired(key: String) =
        this.getSharedPreferences("latching", Context.MODE_PRIVATE)
                .getLong(key, 0) < Clock.now().millis

/**
 * Check, re-arm and run happen together: fn runs only when the stored expiry has passed, and the
 * new expiry is written before fn so a throwing fn still stays latched.
 */
fun <T> Context.latchRun(key: String, value: Long, unit: TimeUnit, fn: () -> T) {
    val store = getSharedPreferences("latching", Context.MODE_PRIVATE)
    if (store.getLong(key, 0) < Clock.now().millis) {
        store.edit().putLong(key, Clock.now().millis + unit.toMillis(value)).apply()
        fn()
    }
}

fun <T> T.notNull() = this != null

infix fun <T> T?.orElse(item: T): T = this ?: item

/**
 * The lambda form evaluates its fallback only when the receiver is null.
 */
infix fun <T> T?.orElse(fn: () -> T): T = this ?: fn()

/**
 * Returns null for an empty list and builds a new Random on each call.
 */
fun <E> List<E>.random(): E? = if (size > 0) this[Random().nextInt(size)] else null

fun Bitmap.resize(ratio: Float): Bitmap {
    val bitmap = Bitmap.createScaledBitmap(
            this,
            (width * ratio).toInt(),
            (height * ratio).toInt(),
            false
    )
    // The source is recycled unless it is itself returned, so the receiver must not be used
    // after this call. Sizes are truncated: 1000 × 800 at 0.5 gives 500 × 400.
    if (bitmap !== this) recycle()
    return bitmap
}

/**
 * Keeps the aspect ratio and truncates the height. For example, 1000 × 800 resized to width 500
 * gives 500 × 400. Unlike resize(ratio), the source bitmap is not recycled.
 */
fun Bitmap.resize(newWidth: Int): Bitmap {
    val ratio = newWidth.toFloat() / width
    return Bitmap.createScaledBitmap(
            this,
            newWidth,
            (height * ratio).toInt(),
            false
    )
}

/**
 * The result covers the rotated bounds, so 90 degrees on a 100 × 50 bitmap gives 50 × 100.
 * Filtering is on to smooth the edges.
 */
fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix().apply {
        postRotate(degrees)
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * Returns the Disposable from scheduleDirect, and fn's result is discarded.
 */
fun <T> runAsync(fn: () -> T) = executionContext.scheduleDirect(Runnable { fn() })

fun <T> runAsyncAfter(time: Long, fn: () -> T) {
    // The no-argument Handler binds to the calling thread's Looper, so this must be called on a
    // thread that has one. time is in milliseconds.
    Handler().postDelayed({ fn() }, time)
}

fun <T> runAtRandom(value: Float, fn: () -> T) {
    // value acts as a probability. For example, 0.25 runs fn on about a quarter of calls, 1 or
    // more always runs it, and 0 or less never does.
    if (kotlin.random.Random.nextFloat() < value) fn()
}

fun <T> runRandom(vararg fn: () -> T) {
    // Calls exactly one of the given lambdas. The standard Array.random throws when none are
    // passed.
    fn.random()()
}

fun say(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

/**
 * A String argument resolves to the more specific overload below and is sent wrapped in a
 * MessageEvent.
 */
fun <T> post(message: T) = EventBus.getDefault().post(message)

fun post(message: String) = EventBus.getDefault().post(MessageEvent(message))

fun TextView.setHtml(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
    } else {
        this.text = Html.fromHtml(text)
    }
}

/**
 * Setting a background can replace the view's padding with the drawable's. The four paddings are
 * captured first and restored as relative start and end, so right-to-left layouts keep their
 * sides.
 */
fun View.setViewBackgroundWithoutResettingPadding(backgroundResId: Int) {
    val paddingBottom = paddingBottom
    val paddingStart = ViewCompat.getPaddingStart(this)
    val paddingEnd = ViewCompat.getPaddingEnd(this)
    val paddingTop = paddingTop

    setBackgroundResource(backgroundResId)

    ViewCompat.setPaddingRelative(
            this,
            paddingStart,
            paddingTop,
            paddingEnd,
            paddingBottom
    )
}

/**
 * Uses the legacy mode on API 24 and up and the older single-argument call before that, then drops
 * all spans by taking the plain string.
 */
fun String.stripHtml(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY).toString()
} else {
    Html.fromHtml(this).toString()
}

/**
 * Applies one batch transform to the receiver, so steps can be chained as `batch then f then g`.
 */
infix fun UserMutationBatch.then(fn: (UserMutationBatch) -> UserMutationBatch) =
        fn(this)

/**
 * Starts a fresh batch for the user and runs the composed transform on it.
 */
fun ((UserMutationBatch) -> UserMutationBatch).using(user: User) = this(UserMutationBatch(user))

fun ((UserMutationBatch) -> UserMutationBatch).using(batch: UserMutationBatch) = this(batch)

/**
 * Logs the elapsed wall time in milliseconds. fn's return value is discarded.
 */
fun <T> time(msg: String, fn: () -> T) {
    val now = System.currentTimeMillis()
    fn()
    Logger.d("""$msg: ${System.currentTimeMillis() - now} ms""")
}

/**
 * Calls fn with 1-based indices: 3 gives 1, 2, 3. Zero or a negative count calls nothing.
 */
fun Int.times(fn: (Int) -> Unit): Unit = when (this) {
    0 -> {
    }
    1 -> fn(1)
    else -> ((1..this).forEach { fn(it) })
}

infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)

/**
 * Reads the three planes in order as Y, U and V. Their bytes are copied into one NV21 array with V
 * before U, because NV21 stores V first. The frame is then compressed to JPEG at quality 50 and
 * decoded. Reading advances each plane buffer's position.
 */
fun Image.toBitmap(): Bitmap {
    val planes = planes
    val yBuffer = planes[0].buffer
    val uBuffer = planes[1].buffer
    val vBuffer = planes[2].buffer

    val ySize = yBuffer.remaining()
    val uSize = uBuffer.remaining()
    val vSize = vBuffer.remaining()

    val nv21 = ByteArray(ySize + uSize + vSize)
    yBuffer.get(nv21, 0, ySize)
    vBuffer.get(nv21, ySize, vSize)
    uBuffer.get(nv21, ySize + vSize, uSize)

    val yuvImage = YuvImage(nv21, ImageFormat.NV21, this.width, this.height, null)
    val out = ByteArrayOutputStream()
    yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 50, out)
    val imageBytes = out.toByteArray()
    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}

/**
 * Success completes and failure errors. Play services delivers these listeners on the main thread.
 */
fun <T> Task<T>.toCompletable(): Completable =
        Completable.create(CompletableOnSubscribe { done ->
            this@toCompletable.addOnSuccessListener { done.onComplete() }
            this@toCompletable.addOnFailureListener { done.onError(it) }
        })

// Emits the document every time its snapshot changes
inline fun <reified T : Any> DocumentReference.toFlowable(): Flowable<T> =
        Flowable.create(FlowableOnSubscribe<T> { done ->
            val registration = this@toFlowable.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, error ->
                if (error == null) {
                    // A missing document makes toObject return null, so the `!!` throws and the
                    // Flowable errors. Mapping failures end the stream the same way.
                    try {
                        done.onNext(snapshot!!.toObject(T::class.java)!!)
                    } catch (e: Exception) {
                        done.onError(e)
                    }
                } else {
                    done.onError(error)
                }
            })
            // Disposing the Flowable removes the snapshot listener; BUFFER keeps every snapshot if
            // the consumer falls behind.
            done.setCancellable { registration.remove() }
        }, BackpressureStrategy.BUFFER)

fun <T> T.toJSON(): String = Gson().toJson(this)

// Completes empty when the document does not exist
inline fun <reified T : Any> DocumentReference.toMaybe(): Maybe<T> =
        Maybe.create(MaybeOnSubscribe<T> { done ->
            val registration = this@toMaybe.addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, error ->
                if (error != null) {
                    done.onError(error)
                } else if (snapshot?.exists().flat()) {
                    try {
                        done.onSuccess(snapshot!!.toObject(T::class.java)!!)
                    } catch (e: Exception) {
                        done.onError(e)
                    }
                } else {
                    Crashlytics.log("""${this@toMaybe.path} does not exist""")
                    done.onComplete()
                }
            })
            // The listener is removed when the Maybe is disposed.
            done.setCancellable { registration.remove() }
        })

/**
 * A null Task result completes empty instead of erroring.
 */
fun <T> Task<T>.toMaybe(): Maybe<T> =
        Maybe.create(MaybeOnSubscribe<T> { done ->
            this@toMaybe.addOnSuccessListener { if (it == null) done.onComplete() else done.onSuccess(it) }
            this@toMaybe.addOnFailureListener { done.onError(it) }
        })

fun Date.toJodaDateTime(): DateTime = DateTime(this.time)

fun <T> String.toObject(clazz: Class<T>): T = Gson().fromJson(this, clazz)

/**
 * Hides the player, drops its window focus and then pauses it; wakeUp reverses these steps.
 */
fun UnityPlayer.sleep() {
    visibility = View.GONE
    windowFocusChanged(false)
    pause()
}

fun UnityPlayer.play() = CharacterAnimator(this)

fun UnityPlayer.wakeUp() {
    visibility = View.VISIBLE
    windowFocusChanged(true)
    requestFocus()
    resume()
}

/**
 * type must describe the stored ExpiringStorable of List<T>, because Gson cannot see T through
 * erasure. Both the remote-config check and the cache lookup run at call time, while the Firestore
 * fetch runs only on subscription.
 */
inline fun <reified T> CollectionReference.withCached(mContext: Context, type: Type, time: Long = 1, unit: TimeUnit = TimeUnit.DAYS, key: String? = null): Single<List<T>> {
    // When key is given, a change in the remote-config value compared with the locally stored one
    // purges the cache for this collection path and records the new value.
    if (key != null) {
        try {
            val remoteValue = FirebaseRemoteConfig.getInstance().getString(key)
            val localValue = LocalStorage.get(mContext, key)
            if (localValue != remoteValue) {
                Log.d("withCached", """$key expired - local value: $localValue remote value: $remoteValue""")
                LocalStorage.purge(mContext, this.path)
                LocalStorage.store(mContext, key, remoteValue)
            } else {
                Log.d("withCached", """$key cached - local value: $localValue remote value: $remoteValue""")
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    val cached = mContext.getSharedPreferences("storable", Context.MODE_PRIVATE).getString(this.path, null)?.let {
        try {
            val data = Gson().fromJson<ExpiringStorable<List<T>>>(it, type)
            // An expired entry, or one that fails to parse, counts as missing and leads to a fresh
            // fetch.
            if (data.expiringAtEpoch > Clock.now().millis) data.element else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    if (cached != null) {
        return Single.just(cached)
    }

    return Single
            .create(SingleOnSubscribe<List<T>> { done ->
                this@withCached.get()
                        .addOnSuccessListener { snap: QuerySnapshot ->
                            val list = ArrayList<T>()

                            for (doc in snap.documents) {
                                // A document that does not map to T is logged and skipped, so the
                                // list may be shorter than the snapshot.
                                try {
                                    list.add(doc.toObject(T::class.java)!!)
                                } catch (e: Exception) {
                                    Crashlytics.logException(e)
                                    Log.w("InvalidFirebaseScheme", """${doc.reference.path} ${e.message}""")
                                }
                            }

                            done.onSuccess(list)
                        }
                        .addOnFailureListener { e ->
                            if (!done.isDisposed) {
                                done.onError(e)
                            }
                        }
            })
            .map(Function<List<T>, List<T>> {
                // An empty result is not cached, so the next call fetches again. Otherwise the
                // list is saved with an expiry of now plus the span, which is 86400000 ms with the
                // one-day default.
                if (it.isNotEmpty()) {
                    val path = this@withCached.path
                    val preferences = mContext.getSharedPreferences("storable", Context.MODE_PRIVATE)
                    val expiringAtEpoch = Clock.now().millis + unit.toMillis(time)
                    preferences.edit()
                            .putString(path, ExpiringStorable(it, expiringAtEpoch).toJSON())
                            .apply()
                }
                it
            })
}

fun TextView.withFont(font: String) {
    // Each call starts its own thread for the font request, and both callbacks quit it once the
    // request has finished.
    val handlerThread = HandlerThread("HandlerThread")
    handlerThread.start()
    val handler = Handler(handlerThread.looper)

    // Requests the named font from the Google Play services font provider, checked against the
    // certificate array resource.
    val request = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            font, R.array.com_google_android_gms_fonts_certs)

    val callback = object : FontsContractCompat.FontRequestCallback() {
        override fun onTypefaceRequestFailed(reason: Int) {
            super.onTypefaceRequestFailed(reason)
            handlerThread.quitSafely()
        }

        override fun onTypefaceRetrieved(typeface: Typeface) {
            super.onTypefaceRetrieved(typeface)
            this@withFont.typeface = typeface
            handlerThread.quitSafely()
        }
    }

    FontsContractCompat.requestFont(context, request, callback, handler)
}
