/*
 * Models a player's profile, stored in the Firestore "users" collection and mirrored as JSON in
 * the "user" SharedPreferences file. Most mutation methods take an event and an accumulating
 * UserMutationBatch. They return a new batch holding a copy of its user with one change applied
 * and the event appended, so several events can stack before anything is written. commit writes
 * the whole object with set, and commitAll runs the local JSON save and the caller's callback only
 * after that remote write succeeds. The companion object reads users back as a shared live
 * Flowable, a one-shot Single, a cache-only read or the SharedPreferences copy, and a missing
 * Firestore document becomes User(uid) with default fields.
 */
package com.torvavo.moko.user

import android.content.Context

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.Source
import com.torvavo.moko.Clock
import com.torvavo.moko.Report
import com.torvavo.moko.executor
import com.torvavo.moko.firestoreRegistrations
import com.torvavo.moko.android.components.room.MokoWear
import com.torvavo.moko.android.components.room.ShopItem
import com.torvavo.moko.android.components.summary.favorites.Favorite
import com.torvavo.moko.android.components.summary.favorites.LocalFavorites
import com.torvavo.moko.android.service.location.Location
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.events.GameOverUserMutationEvent
import com.torvavo.moko.user.events.HairCutEvent
import com.torvavo.moko.user.events.InterestRevealEvent
import com.torvavo.moko.user.events.IntroFinishedEvent
import com.torvavo.moko.user.events.ResetCharacterEvent
import com.torvavo.moko.user.events.SiloTransferEvent
import com.torvavo.moko.user.events.UpdateUserFullNameEvent
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.events.UserEvent
import com.torvavo.moko.user.events.WearMutationEvent
import com.torvavo.moko.user.leveling.Leveling

import com.google.gson.Gson

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Date
import java.util.TimeZone

@IgnoreExtraProperties
data class User(
        val uid: String,
        val name: String = "friend",
        var level: Int = 1,
        var exp: Int = 0,
        val dust: Int = 10,
        val dustCilo: Int = 0,
        val character: Character = Character(),
        val interests: List<Favorite> = LocalFavorites.generateInitialSet(),
        val wear_v2: Map<String, MokoWear.UserWearable?> = defaultWearableState,
        val last_seen: Date = Clock.now().toDate(),
        val gameOverId: String? = null,
        val finishedIntro: Boolean = false,
        val preferences: UserPreferences = UserPreferences(),
        val permissions: UserPermissions = UserPermissions(),
        val tags: UserTags = UserTags(),
        val timestamp: Date = Clock.now().toDate(),
        val timezone: String = TimeZone.getDefault().id,
        val location: Location? = null,
        val last_haircut: Date = Clock.now().toDate(),
        val appVersion: String = "0.2.24"
) {
    // No-argument constructor used for deserialization
    constructor() : this("")

    /**
     * Overwrites the users/uid document with the full object through set. onComplete receives this
     * instance only after the write succeeds, and its return value is discarded. On failure the
     * error is logged and sent to Crashlytics, and onComplete is never called.
     */
    fun <T> commit(onComplete: (user: User) -> T) {

        // A blank uid is the marker for a user that does not exist, the same test notExist uses,
        // so no write happens and the callback never runs.
        if (uid == "") return

        val query = FirebaseFirestore.getInstance().collection("users").document(uid)

        query
                .set(this)
                .addOnSuccessListener(OnSuccessListener<Void> {
                    onComplete(this)
                })
                .addOnFailureListener(OnFailureListener { e ->
                    Log.e("Firestore", e.message)
                    Crashlytics.logException(e)

                })
    }

    /**
     * The local copy is saved only inside the success callback, so a failed Firestore write leaves
     * SharedPreferences untouched and fn uncalled.
     */
    fun <T> commitAll(context: Context, fn : (User) -> T) {
        commit {
            commitToLocalStorage(context)
            fn(it)
        }
    }

    /**
     * The user is keyed by uid, so several users can share the one "user" preferences file. apply
     * writes asynchronously, and getFromLocalStorage reads the same key back.
     */
    fun commitToLocalStorage(context: Context) {
        val userString = Gson().toJson(this)

        val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        editor.putString(uid, userString).apply()
    }

    fun notExist(): Boolean {
        return uid == ""
    }

    /**
     * Only hands the event to Report.userMutationQueue; no field of this user changes here.
     */
    fun emmitPostEvent(event: UserEvent) {
        Report.userMutationQueue.emit(event)
    }

    /**
     * Reads from accBatch.user rather than this, so the new name stacks on earlier changes in the
     * same batch; the mutation methods below follow the same pattern.
     */
    fun updateName(event: UpdateUserFullNameEvent, accBatch: UserMutationBatch): UserMutationBatch {
        val user = accBatch.user.copy(name = event.updatedFullName)

        return accBatch.copy(user = user).addEvent(event)
    }

    fun wearMutation(event: WearMutationEvent, accBatch: UserMutationBatch) : UserMutationBatch {

        // A Shirt or Trousers event also sets the Outfit slot to null, while any other type only
        // replaces its own slot. For example, a map holding an Outfit entry, after a Shirt event,
        // holds the new Shirt wearable and a null Outfit. Keys are the enum's toString, and plus
        // returns a new map.
        val wear = when (event.wearType) {
            ShopItem.ShopItemType.Shirt, ShopItem.ShopItemType.Trousers -> {
                accBatch
                        .user.wear_v2.plus(event.wearType.toString() to MokoWear.UserWearable(event.wearId))
                        .plus(ShopItem.ShopItemType.Outfit.toString() to null)
            }
            else -> accBatch.user.wear_v2.plus(event.wearType.toString() to MokoWear.UserWearable(event.wearId))
        }

        return accBatch.copy(
                user = accBatch.user.copy(wear_v2 = wear)
        ).addEvent(event)
    }

    fun updateUserPreferences(event: UpdateUserPreferences, accBatch: UserMutationBatch): UserMutationBatch {
        val user = accBatch.user.copy(preferences = event.updatedPreferences)

        return accBatch.copy(user = user).addEvent(event)
    }

    fun updateIntroSetting(event: IntroFinishedEvent, accBatch: UserMutationBatch): UserMutationBatch {
        val user = accBatch.user.copy(finishedIntro = true)

        return accBatch.copy(user = user).addEvent(event)
    }

    /**
     * Drops every character attribute by swapping in a default Character.
     */
    fun resetCharacter(event: ResetCharacterEvent, accBatch: UserMutationBatch): UserMutationBatch {

        val user = accBatch.user.copy(
                character = Character()
        )

        return accBatch.copy(user = user).addEvent(event)
    }

    fun gameOverMutation(event: GameOverUserMutationEvent, accBatch: UserMutationBatch): UserMutationBatch {

        val user = accBatch.user.copy(
                gameOverId = event.gameOverId
        )

        return accBatch.copy(user = user).addEvent(event)
    }

    /**
     * Moves all of dustCilo into dust, so dust 10 and dustCilo 5 become dust 15 and dustCilo 0.
     * When dustCilo is zero or below, the batch is returned unchanged and the event is not
     * recorded.
     */
    fun siloTransfer(event: SiloTransferEvent, accBatch: UserMutationBatch): UserMutationBatch {
        return when {
            accBatch.user.dustCilo > 0 -> {

                val user = accBatch.user.copy(

                        dust = accBatch.user.dust + accBatch.user.dustCilo,
                        dustCilo = 0

                )

                accBatch.copy(user = user).addEvent(event)
            }

            else -> accBatch
        }
    }

    /**
     * The stored time comes from Clock at the moment of this call, not from the event.
     */
    fun haircut(event: HairCutEvent, accBatch: UserMutationBatch): UserMutationBatch {

        val user = accBatch.user.copy(

                last_haircut = Clock.now().toDate()

        )

        return accBatch.copy(user = user).addEvent(event)
    }

    /**
     * A change that would take dust below zero is refused. For example, dust 10 with amount -15
     * logs an error and returns the batch unchanged, without the event. An amount above 50 is
     * still applied but leaves a Crashlytics breadcrumb first.
     */
    fun energyMutation(event: EnergyMutationEvent, accBatch: UserMutationBatch): UserMutationBatch {

        // Sanity checks
        if (accBatch.user.dust + event.amount < 0) {

            Log.e("EnergyMutation", "Unable to mutate energy - less than zero!")

        } else {
            if (event.amount > 50) {
                Crashlytics.log("User ${accBatch.user.uid}} tried to top up ${event.amount} energy!")
            }

            val user = accBatch.user.copy(

                    dust = accBatch.user.dust + event.amount

            )

            return accBatch.copy(
                    user = user
            ).addEvent(event)

        }

        return accBatch
    }

    /**
     * Without a batch, a new one starts from this user. Every interest whose name equals
     * event.favoriteName is marked revealed. When no name matches, the list stays as it was, but
     * the event is still recorded.
     */
    fun revealInterest(event: InterestRevealEvent, batch: UserMutationBatch? = null): UserMutationBatch {
        val accBatch = (batch ?: UserMutationBatch(this))

        val user = accBatch.user.copy(
                interests = accBatch.user.interests.map { i -> if (i.name == event.favoriteName) i.copy(revealed = true) else i }
        )

        return accBatch.copy(
                user = user
        ).addEvent(event)
    }

    fun mutateCharacter(event: CharacterMutationEvent, batch: UserMutationBatch? = null): UserMutationBatch {

        val accBatch = (batch ?: UserMutationBatch(this))

        // The result is force-unwrapped below, so a null from mutateAttribute throws
        // NullPointerException instead of returning a batch.
        val characterAttribute = accBatch.user.character.mutateAttribute(event.characters, event.amount)

        val user = accBatch.user.copy(
                character = accBatch.user.character.setAttribute(characterAttribute!!)
        )

        return accBatch.copy(
                user = user
        ).addEvent(event)
    }

    /**
     * Folds the events in order, each step reading the user from the accumulated batch, so later
     * events see earlier changes. An empty list returns the starting batch, which is a new one
     * built from this user when none is passed.
     */
    fun mutateCharacter(events: List<CharacterMutationEvent>, batch: UserMutationBatch? = null): UserMutationBatch {
        return events.fold(batch ?: UserMutationBatch(this), { acc, event ->
            acc.user.mutateCharacter(event, acc)
        })
    }

    // GETTERS
    fun ref(): DocumentReference {
        // Points at the same users/uid document that commit writes.
        return FirebaseFirestore.getInstance().collection("users").document(uid)
    }

    fun leveling(): Leveling {
        return Leveling(this)
    }

    companion object {

        /**
         * Subscribers to the returned Flowable share one snapshot listener, opened on the first
         * subscription through autoConnect. replay(1) hands a late subscriber the latest user at
         * once, and LATEST backpressure keeps only the newest snapshot while downstream is slow. A
         * missing document emits User(uid) rather than an error.
         */
        fun listen(uid: String): Flowable<User> {

            return Flowable.create<User>(FlowableOnSubscribe { next ->

                fun deserelaizeUser(documentSnapshot: DocumentSnapshot) {
                    try {

                        // A null from toObject is turned into an exception so it reaches onError
                        // like a mapping failure. After onError the stream terminates, so later
                        // snapshots are not delivered.
                        val user = documentSnapshot.toObject(User::class.java) ?: throw NullPointerException()

                        next.onNext(user)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Crashlytics.logException(e)
                        next.onError(e)
                    }
                }

                val userDocRef = FirebaseFirestore.getInstance().collection("users").document(uid)

                // Snapshot callbacks run on the shared executor, not on the main thread.
                val listener = userDocRef.addSnapshotListener(executor, EventListener<DocumentSnapshot> { snapshot, e ->
                    if (snapshot != null) {

                        if (!snapshot.exists()) {
                            next.onNext(User(uid))
                        } else {
                            deserelaizeUser(snapshot)
                        }
                    }
                    if (e != null) {
                        next.onError(e)
                    }
                })

                // The registration is added to the shared firestoreRegistrations list; nothing in
                // this method removes the listener when subscribers cancel.
                firestoreRegistrations.add(listener)

            }, BackpressureStrategy.LATEST).replay(1).autoConnect()
        }

        /**
         * Returns null when the key is absent, because the default is an empty string. It also
         * returns null when the stored text is empty or when Gson throws while parsing, since the
         * exception is swallowed.
         */
        fun getFromLocalStorage(context: Context, userId: String): User? {
            val userString = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString(userId, "")
            return try {
                userString?.let {
                    if (it.isNotEmpty() && it.length > 0) {
                        Gson().fromJson(userString, User::class.java)
                    } else {
                        null
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }

        /**
         * Clears every stored user in the "user" file, not just one uid.
         */
        fun clearUsersFromLocalStorage(context: Context) {
            context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
        }

        /**
         * Performs a single read from Firestore's default source. A missing document succeeds with
         * User(userId), and a mapping failure or null result errors and is reported to
         * Crashlytics. A failed read errors without reporting, and results arrive on the Android
         * main thread.
         */
        fun get (userId: String): Single<User> {
            return Single.create(SingleOnSubscribe<User> { done ->

                FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnSuccessListener(OnSuccessListener<DocumentSnapshot> {  snapshot ->


                    if (snapshot.exists()) {
                        try {

                            val user = snapshot.toObject(User::class.java) ?: throw NullPointerException()

                            done.onSuccess(user)

                        } catch (e: Exception) {
                            Crashlytics.logException(e)
                            done.onError(e)

                        }
                    } else {
                        done.onSuccess(User(userId))
                    }
                }).addOnFailureListener(OnFailureListener { e ->

                    done.onError(e)
                })
            }).observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Reads only Firestore's local cache. fn gets null when the read fails, as when the
         * document is not cached, or when toObject returns null for a snapshot of a missing
         * document. Unlike get, a missing document never becomes User(userId).
         */
        fun <T> getFromCache(userId: String, fn: (User?) -> T) {

            FirebaseFirestore.getInstance().collection("users").document(userId).get(Source.CACHE).addOnCompleteListener(OnCompleteListener<DocumentSnapshot> { task ->

                Logger.d("IsFromCache: ${if (task.isSuccessful) task.result?.metadata?.isFromCache else null}")
                if (task.isSuccessful) {
                    val user = task.result?.toObject(User::class.java)
                    fn(user)
                } else {
                    fn(null)
                }
            })
        }
    }
}

/**
 * A null location yields 100.0, and a present one has its Float accuracy widened to Double.
 */
fun android.location.Location?.getAccuracy() = this?.accuracy?.toDouble() ?: 100.0

/**
 * A null location yields altitude 0.0.
 */
fun android.location.Location?.getAltitude() = this?.altitude ?: 0.0
