/*
 * Builds and keeps up a summary card that shows the user's level, experience progress, a randomly
 * chosen title and a generated sentence about the character's mood. requestView inflates the
 * layout off the main thread once and reuses it through viewHolder. Inflation binds the lateinit
 * views, reads the user, and loads shop receipts from a five-day SharedPreferences cache or from
 * Firestore before it writes the subtitle. update later refreshes the level and experience on the
 * inflated view, and onDestroy disposes every subscription collected in the shared
 * CompositeDisposable.
 */
package com.torvavo.moko.android.components.summary.primary

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.android.components.room.ShopItemReceipt
import com.torvavo.moko.android.components.summary.favorites.Favorite
import com.torvavo.moko.android.components.summary.favorites.FavoriteCategory
import com.torvavo.moko.android.components.summary.favorites.FavoritesController
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.leveling.Leveling
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class PrimaryStatsController(val context: Context) {

    lateinit var levelValueView: TextView
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView
    lateinit var progressView: ProgressBar
    lateinit var currentExpTextView: TextView

    /**
     * Holds both the getUser subscription and the inventory subscription, so one dispose in
     * onDestroy stops both.
     */
    internal val disposable = CompositeDisposable()
    /**
     * Starts empty and is replaced only when a cached or fetched receipt list is delivered.
     */
    internal var inventory = emptyList<ShopItemReceipt>()
    /**
     * Stays null until the first inflation finishes, and update relies on this to tell whether the
     * lateinit views are bound yet.
     */
    private var viewHolder: View? = null

    private fun inflateView(fn: (View) -> Unit) {
        // The view is inflated with no parent, and fn(view) at the end of the callback runs right
        // after the user subscription is registered, not from inside the user callback.
        AsyncLayoutInflater(context).inflate(R.layout.summary_primary_stat, null) { view, _, _ ->
            levelValueView = view.findViewById(R.id.level_value)
            titleView = view.findViewById(R.id.title)
            subtitleView = view.findViewById(R.id.subtitle)
            progressView = view.findViewById(R.id.progressBar)
            currentExpTextView = view.findViewById(R.id.current_exp)

            getUser { user ->
                levelValueView.text = user.level.toString()
                titleView.text = title(user)
                // This is the experience needed to reach the next level, computed from level + 1.
                val expToAchieve = Leveling.expToLevel(user.level.inc())

                // Max and progress are both scaled by 100, so the ratio is unchanged: exp 30 of
                // 120 gives 3000/12000, a quarter-filled bar.
                progressView.max = expToAchieve * 100
                progressView.progress = user.exp * 100

                currentExpTextView.text = "${user.exp}/${expToAchieve}"

                // The Firestore collection path also serves as the SharedPreferences key, so each
                // user's cache entry is separate.
                val userShopItems = FirestoreClient.UserShopItems(user.uid)
                // Generics are erased at runtime, so Gson needs this TypeToken to rebuild the
                // nested ExpiringStorable<List<ShopItemReceipt>> type.
                val type = object : TypeToken<ExpiringStorable<List<ShopItemReceipt>>>() {}.type
                val cacheTime = 5L
                val cacheUnit = TimeUnit.DAYS
                // Mode 0 is Context.MODE_PRIVATE.
                val storage = context.getSharedPreferences("storable", 0)

                // Cached shop items, unless missing, unreadable or expired
                val cached = storage.getString(userShopItems.path, null)?.let { json ->
                    try {
                        val storable = Gson().fromJson<ExpiringStorable<List<ShopItemReceipt>>>(json, type)
                        // An entry whose expiry is at or before the current time yields null,
                        // which makes the code fetch from Firestore again.
                        if (storable.expiringAtEpoch > Clock.now().millis) storable.element else null
                    } catch (e: Exception) {
                        // A parse failure is treated the same as a missing entry.
                        e.printStackTrace()
                        null
                    }
                }

                // A non-null cached list is emitted at once through Single.just, and only a null
                // one leads to the Firestore-backed Single built in orElse.
                cached
                        ?.let { Single.just(it) }
                        .orElse {
                            Single.create<List<ShopItemReceipt>> { emitter ->
                                userShopItems
                                        .get()
                                        .addOnSuccessListener {
                                            // Documents that fail to deserialize are logged and
                                            // dropped, so one bad document does not fail the whole
                                            // list.
                                            emitter.onSuccess(
                                                    it
                                                            .documents
                                                            .mapNotNull { snapshot ->
                                                                try {
                                                                    snapshot.toObject(ShopItemReceipt::class.java)
                                                                } catch (e: Exception) {
                                                                    Crashlytics.logException(e)
                                                                    Log.w(
                                                                            "InvalidFirebaseScheme",
                                                                            "${snapshot.reference.path} ${e.message}"
                                                                    )
                                                                    null }
                                                            }
                                            )
                                        }
                                        .addOnFailureListener {
                                            // Emitting to a disposed emitter is skipped here, so a
                                            // failure after dispose does not reach the subscriber.
                                            if (!emitter.isDisposed) {
                                                emitter.onError(it)
                                            }
                                        }
                            }
                                    .map {
                                        // Only non-empty results are cached, so a user with no
                                        // receipts queries Firestore on every inflation. Otherwise
                                        // the expiry is now plus 5 days, which is 432,000,000 ms.
                                        if (it.isNotEmpty()) {
                                            val expiringAt = Clock.now().millis + cacheUnit.toMillis(cacheTime)
                                            storage.edit()
                                                    .putString(userShopItems.path, ExpiringStorable(it, expiringAt).toJSON())
                                                    .apply()
                                        }
                                        it
                                    }
                        }
                        .subscribe({ inventory ->
                            this.inventory = inventory
                            // The subtitle is written only after receipts arrive, so it stays
                            // unset if both the cache and the fetch fail.
                            subtitleView.text = subtitle(user, inventory)
                        }, { e ->
                            e.printStackTrace()
                        })
                        .addTo(disposable)
            }
                    .addTo(disposable)

            fn(view)
        }
    }

    internal fun subtitle(user: User, inventory: List<ShopItemReceipt>): String {
        fun qualifies(value: Float): String {
            // when takes the first branch that matches, and the closed ranges share endpoints. So
            // 0.1 gives "extremely", 0.45 gives "reasonably" and 0.55 gives "quite", while 0.25 or
            // any value outside 0..1 falls to the empty string.
            return when (value) {
                in (0f .. .1f) -> "extremely"
                in (.1f .. .2f) -> "very"
                in (.3f .. .4f) -> "quite"
                in (.4f .. .5f) -> "reasonably"
                in (.4f .. .6f) -> "quite"
                in (.6f .. .75f) -> "happily"
                in (.75f .. .85f) -> "very"
                in (.85f .. .95f) -> "extremely"
                in (.95f .. 1f) -> "crazily"
                else -> ""
            }
        }

        fun mapToEmotionalState(value: Float): String {
            // A value of 0.2 gives "ravenous" because the first range includes its upper end, and
            // any value outside 0..1 gives "hungry".
            return when (value) {
                in (0f .. .2f) -> "ravenous"
                in (.2f .. .3f) -> "starving"
                in (.3f .. .5f) -> "hungry"
                in (.5f .. .7f) -> "well fed"
                in (.7f .. 1f) -> "full"
                else -> "hungry"
            }
        }

        // Boundaries resolve to the earlier branch in the same way, and any value outside 0..1
        // gives "happy".
        fun mapToParticle(value: Float): String {
            return when (value) {
                in (0f .. .2f) -> "unhappy"
                in (.2f .. .3f) -> "sad"
                in (.3f .. .5f) -> "bored"
                in (.5f .. .7f) -> "cheerful"
                in (.7f .. 1f) -> "happy"
                else -> "happy"
            }
        }

        fun Favorite.toEmotionalState(): String {
            // Only the first boost entry decides whether the favorite reads as loved or hated.
            val value = boost.first().boostPercentage
            return "${FavoritesController.loveOrHateString(value)} $name".lowercase()
        }

        val hungriness =
                qualifies(user.character.hungriness.value) + " " +
                mapToEmotionalState(user.character.hungriness.value)

        // The connector is "but" when hunger and happiness differ by more than .5: hunger .9 and
        // happiness .3 differ by .6 and give "but".
        val connector = if (Math.abs(user.character.hungriness.value - user.character.happiness.value) > .5) "but" else "and"

        val happiness =
                qualifies(user.character.happiness.value) + " " +
                mapToParticle(user.character.happiness.value)

        // Only revealed interests are used, and at most the first two, in list order, appear in
        // the sentence.
        val interests = user.interests.filter { it.revealed }

        val firstFavorite = interests.firstOrNull()?.toEmotionalState()
        val secondFavorite = interests.getOrNull(1)?.toEmotionalState()

        // Receipts are counted by Shirt type, and the collection sentence is added only when the
        // count is above 5.
        val tshirts = inventory.filter { it.shopItemType == ShopItem.ShopItemType.Shirt }.size

        // Empty parts leave their spaces in place, so with no favorites the text reads "… Moko  .
        // " with extra blanks.
        return "${hungriness.capitalize()} $connector $happiness, Moko ${firstFavorite ?: ""} ${
        secondFavorite
                ?.let { "and $it" } ?: ""}. ${if (tshirts > 5) "She has a collection of $tshirts hoodies!" else ""}"
    }

    /**
     * The tags whose conditions hold are gathered and one is picked at random. "JUST" and "I'M"
     * have no condition, so the filtered list is never empty and random() always has a choice.
     */
    internal fun title(user: User): String {
        return listOf(
                "STARVING".given(user.character.hungriness < .1f),
                "FATTY".given(user.character.hungriness > .9f),
                "LOVELY".given(user.character.affection > .8f),
                "ANGRY".given(user.character.happiness < .1f),
                "HAPPY".given(user.character.happiness > .7f),
                "LAZY".given(user.character.adventurous < .1f),
                "ACTIVE".given(user.character.adventurous > .8f),
                "BORED".given(user.character.entertainment < .1f),
                "MEME".given(user.character.entertainment > .9f),
                "FUN".given(user.character.entertainment > .7f),
                "WEALTHY".given(user.dust > 2000),
                "NOOB".given(user.level < 5 && user.character.entertainment.value > .7),
                "RELAXED".given(user.character.happiness.value > .5 && user.character.hungriness.value > .5),
                "DEPRESSED".given(user.character.happiness.value < .1 && user.character.adventurous.value < .1 && user.character.entertainment.value < .1),
                "FOODY".given(user.interests.any { it.category == FavoriteCategory.DISH && it.boost.first().boostPercentage > 0 }),
                "JUST",
                "${user.name.uppercase()}'s".given(user.character.affection.value > .9 && user.level > 20),
                "PRO".given(user.level > 40),
                "LOVED".given(user.level > 60),
                "LEVEL ${user.level}".given(user.level > 80),
                "NEWBIE".given(user.level < 5),
                "I'M",
                "ENERGIZED".given(user.dust > 200 && user.dustCilo == 10)
        )
                .filterNotNull()
                .random() + " MOKO"
    }

    /**
     * After dispose, RxJava's CompositeDisposable also disposes any subscription added to it
     * later, so the controller should not be reused.
     */
    fun onDestroy() {
        disposable.dispose()
    }

    /**
     * If the view is already cached it is passed straight to fn. Two calls made before the first
     * inflation finishes each start their own inflation, and the later one overwrites viewHolder.
     */
    fun requestView(fn: (View) -> Unit) = viewHolder
            ?.let(fn)
            ?: inflateView { view ->
                viewHolder = view
                fn(view)
            }

    fun update(newUser: User, oldUser: User) {
        // Returns early before inflation, because touching the unassigned lateinit views would
        // throw.
        viewHolder ?: return

        levelValueView.text = newUser.level.toString()
        // The progress bar is redrawn only when exp or level changed, while the title and subtitle
        // are left as they are.
        if (newUser.exp != oldUser.exp || newUser.level != oldUser.level) {
            val expToAchieve = Leveling.expToLevel(newUser.level.inc())

            progressView.max = expToAchieve * 100
            progressView.progress = newUser.exp * 100

            currentExpTextView.text = "${newUser.exp}/${expToAchieve}"
        }
    }
}
