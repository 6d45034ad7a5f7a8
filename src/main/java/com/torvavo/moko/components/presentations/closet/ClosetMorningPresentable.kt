/*
 * Offers a morning outfit remark when Moko appears: the eligibility check tests the event and the
 * time of day, then presentation loads the shop item list and passes it to ClothingSayCompanion to
 * choose a line. The list comes from a JSON cache in the "storable" shared preferences while it is
 * unexpired, and otherwise from Firestore. A non-empty Firestore result is written back with a
 * five-day expiry. The expression pairs a clothes-change Say with a look-then-clap body animation;
 * a load failure is logged, and done.onComplete is called instead of onSuccess.
 */
package com.torvavo.moko.components.presentations.closet

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.android.ExpiringStorable
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayType
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.say.ClothingSayCompanion
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.User

import io.reactivex.Maybe
import io.reactivex.Single

import java.util.concurrent.TimeUnit

object ClosetMorningPresentable : Triggerable(
    frequency = 7,
    frequencyUnit = TimeUnit.MINUTES
) {
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ): Boolean {
        // Both conditions must hold: an appearance outside the morning, or any other action in the
        // morning, is not eligible.
        return newEvent == MokoAppearedAction && Time.ofTheDay() == Time.TimeOfDay.Morning
    }

    override fun presentation(coreContext: CoreContext,
                              event: Action,
                              store: ActionStore,
                              user: User
    ): Maybe<PresentableExpression> {
        return timed { done ->
            val type = object : TypeToken<ExpiringStorable<List<ShopItem>>>() {}.type
            val mkShopClient = FirestoreClient.AllShopItems()
            val context = coreContext.context
            // Cache lifetime is five days, so an entry written at epoch millis T expires at T +
            // 432,000,000.
            val time = 5L
            val unit = TimeUnit.DAYS
            // shop items are cached as JSON under the collection path until they expire
            val preferences = context.getSharedPreferences("storable", 0)
            val cachedJson = preferences.getString(mkShopClient.path, null)
            val cached: List<ShopItem>? = if (cachedJson != null) {
                try {
                    val storable = Gson().fromJson<ExpiringStorable<List<ShopItem>>>(cachedJson, type)
                    // Expiry is compared against the current epoch millis; an expired entry
                    // becomes null, which forces a fresh Firestore fetch.
                    if (storable.expiringAtEpoch > Clock.now().millis) storable.element else null
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            // A valid cached list is wrapped in an immediately succeeding Single; the orElse block
            // supplies the Firestore fetch used when cached is null.
            cached?.let { Single.just(it) }
                .orElse {
                    // The Firestore task callbacks are bridged into a Single; the failure path
                    // checks isDisposed before calling onError.
                    Single.create<List<ShopItem>> { done ->
                        mkShopClient.get().addOnSuccessListener { snap ->
                            done.onSuccess(snap.documents.mapNotNull { doc ->
                                try {
                                    // A document that cannot be mapped to ShopItem is logged and
                                    // dropped by mapNotNull, so the list can be shorter than the
                                    // snapshot.
                                    doc.toObject(ShopItem::class.java)
                                } catch (e: Exception) {
                                    Crashlytics.logException(e)
                                    Log.w("InvalidFirebaseScheme", "${doc.reference.path} ${e.message}")
                                    null
                                }
                            })
                        }.addOnFailureListener { e ->
                            if (!done.isDisposed) done.onError(e)
                        }
                    }.map {
                        // An empty result is not cached, so the next presentation tries Firestore
                        // again instead of reusing an empty list for five days.
                        if (it.isNotEmpty()) {
                            context.getSharedPreferences("storable", 0).edit()
                                .putString(mkShopClient.path, ExpiringStorable(it, Clock.now().millis + unit.toMillis(time)).toJSON())
                                .apply()
                        }
                        it
                    }
                }
                .subscribe({ allItems ->
                    val say = ClothingSayCompanion.get(user, allItems)
                    // The Say carries the id and message chosen by ClothingSayCompanion for this
                    // user and item list.
                    done.onSuccess(PresentableExpression(
                        Say(say.id, say.message, SayType.LOCAL_CHANGE_CLOTHES, "STYLE"),
                        BodyAnimation.LOOK_ITSELF.then(BodyAnimation.CLAPPING)
                    ))
                }, { e ->
                    Log.w("ClosetMorningPresentable", "${e.message}")
                    // Errors from the cache or Firestore path end the presentation without an
                    // expression rather than propagating the error.
                    done.onComplete()
                })
        }
    }
}
