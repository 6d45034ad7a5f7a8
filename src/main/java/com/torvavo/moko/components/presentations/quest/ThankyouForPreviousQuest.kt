/*
 * Decides when to thank the user for an earlier quest and builds that remark. Eligibility depends
 * only on whether the new event is the quest-scroll action, joined with withChance 0.1. The
 * presentation asks FirestoreClient.LastCompletedQuests for the user's completed quests, with a
 * limit argument of 10. It picks one at random and turns the last capture answer of that quest
 * into a spoken line, paired with a look-at-itself then clapping animation. A failed load or an
 * empty pick gives no expression rather than an error.
 */
package com.torvavo.moko.components.presentations.quest

import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.torvavo.moko.android.components.quest.firestore.CompletedPhotoQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.QuestScrollAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.random
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.User

import io.reactivex.Maybe
import io.reactivex.Single

import java.util.concurrent.TimeUnit
import java.util.Locale

object ThankyouForPreviousQuest : Triggerable(frequency = 10, frequencyUnit = TimeUnit.SECONDS) {
    override fun isEligibleQualifier(newEvent: Action, eventStore: ActionStore, core: CoreContext, user: User): Boolean {
        // The store, core and user arguments are ignored, so only identity with the
        // QuestScrollAction object matters here.
        return (newEvent == QuestScrollAction) withChance 0.1
    }

    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> =
            timed { done ->
                // Loads the user's last completed quests, skipping documents that fail to deserialize
                val src: Single<List<CompletedPhotoQuest>> = Single.create { singleDone ->
                    FirestoreClient.LastCompletedQuests(user.uid, 10).get()
                            .addOnSuccessListener { snap: QuerySnapshot ->
                                singleDone.onSuccess(
                                        snap.documents.mapNotNull { snapChild: DocumentSnapshot ->
                                            try {
                                                // toObject may also return null, which mapNotNull
                                                // drops just like a document that throws during
                                                // mapping.
                                                snapChild.toObject(CompletedPhotoQuest::class.java)
                                            } catch (ex: Exception) {
                                                // A malformed document is logged and skipped, so the
                                                // other quests in the list still arrive.
                                                Crashlytics.logException(ex)
                                                null
                                            }
                                        }
                                )
                            }
                            .addOnFailureListener { ex: Exception ->
                                if (!singleDone.isDisposed) {
                                    // Calling onError on a disposed emitter would send the error
                                    // to RxJava's global error handler, which is why the check is
                                    // needed.
                                    singleDone.onError(ex)
                                }
                            }
                }
                // Load errors are logged and turned into an empty completion, so the returned
                // Maybe never fails.
                src.subscribe({ completedQuests ->
                    completedQuests.random()?.let {
                        done.onSuccess(PresentableExpression(generateSay(it.userQuest), BodyAnimation.LOOK_ITSELF.then(BodyAnimation.CLAPPING)))
                    } orElse { done.onComplete() }
                }, { ex: Throwable ->
                    Crashlytics.logException(ex)
                    done.onComplete()
                })
            }

    /**
     * quest.captures must be non-empty, because last() throws on an empty list. The last answer is
     * lowercased with the default locale, and its spaces become underscores for the hashtag. For
     * example, "Red Apple" reads as "red apple" with "#red_apple". The fourth template has no
     * hashtag.
     */
    internal fun generateSay(quest: ExpiringQuest): Say =
            Say.just(listOf(
                    "By the way, thank you for ${quest.captures.last().answer.lowercase(Locale.getDefault())} - I enjoyed it! #${quest.captures.last().answer.lowercase(Locale.getDefault()).replace(" ", "_")}",
                    "By the way, thank you for ${quest.captures.last().answer.lowercase(Locale.getDefault())} you gave me recently! \u263a\ufe0f #${quest.captures.last().answer.lowercase(Locale.getDefault()).replace(" ", "_")}",
                    "Do you remember that ${quest.captures.last().answer.lowercase(Locale.getDefault())} from earlier? That was amazing! \ud83d\ude1d\ufe0f #${quest.captures.last().answer.lowercase(Locale.getDefault()).replace(" ", "_")}",
                    "I was just thinking about that ${quest.captures.last().answer.lowercase(Locale.getDefault())} from earlier! \ud83d\ude43\ufe0f"
            ).random()!!)

}
