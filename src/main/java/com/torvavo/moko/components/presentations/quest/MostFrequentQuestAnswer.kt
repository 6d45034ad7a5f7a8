/*
 * Finds the capture answer that occurs most often across the user's recently completed photo
 * quests and turns it into a teasing spoken line with a look-then-clap animation. Eligibility
 * depends only on the appearance action and withChance. Presentation fetches the quests from
 * Firestore, parses each document, flattens every capture's answer, counts them and passes the
 * winner to generateSay. A query failure or a result with no answers completes the timed Maybe
 * without a value.
 */
package com.torvavo.moko.components.presentations.quest

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.android.components.quest.firestore.CompletedPhotoQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.components.CoreContext
import com.torvavo.moko.components.actions.Action
import com.torvavo.moko.components.actions.ActionStore
import com.torvavo.moko.components.actions.MokoAppearedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.components.trigger.Triggerable
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.User

import io.reactivex.Maybe
import io.reactivex.Single
import java.util.Locale

object MostFrequentQuestAnswer : Triggerable(Fitness.MEDIUM) {

    /**
     * Only MokoAppearedAction can qualify; withChance 0.1 is then applied to that comparison
     * result.
     */
    override fun isEligibleQualifier(
        newEvent: Action,
        eventStore: ActionStore,
        core: CoreContext,
        user: User
    ) = (newEvent == MokoAppearedAction) withChance 0.1

    /**
     * Every path ends the done emitter exactly once: onSuccess when a most common answer exists,
     * onComplete otherwise.
     */
    override fun presentation(coreContext: CoreContext, event: Action, store: ActionStore, user: User): Maybe<PresentableExpression> {
        return timed { done ->
            val completedQuests =
                FirestoreClient.LastCompletedQuests(user.uid, 50)

            // Loads the recently completed quests, skipping documents that cannot be parsed
            Single.create<List<CompletedPhotoQuest>> { emitter ->
                completedQuests.get()
                    .addOnSuccessListener { snap ->
                        emitter.onSuccess(snap.documents.mapNotNull {
                            // A document that cannot be mapped onto CompletedPhotoQuest throws
                            // here. The exception is logged and the document becomes null, so
                            // mapNotNull drops it instead of losing the whole list.
                            val userQuest = try {
                                it.toObject(CompletedPhotoQuest::class.java)
                            } catch (oops: Exception) {
                                Crashlytics.logException(oops)
                                null
                            }
                            userQuest
                        })
                    }
                    .addOnFailureListener { e ->
                        if (!emitter.isDisposed) emitter.onError(e)
                    }
            }
                .subscribe({
                    // Each quest adds one answer per capture, and a quest with no captures adds
                    // nothing.
                    val answers = it
                        .flatMap {
                            it.userQuest
                                .captures
                                .map {
                                    it.answer
                                }
                        }
                    // Counting is case-sensitive and happens before lowercasing. For example,
                    // answers Cat, dog, Cat give Cat=2 and dog=1, so Cat wins and is spoken as
                    // cat. On a tie, maxByOrNull keeps the first entry it meets with the highest
                    // count.
                    val mostCommon = answers
                        .groupingBy { it }
                        .eachCount()
                        .maxByOrNull {
                            it.value
                        }?.key

                    // mostCommon is null when no quest had any captures, including when the query
                    // returned no documents.
                    if(mostCommon != null) {
                        val text = generateSay(mostCommon.lowercase(Locale.getDefault()), user)
                        done.onSuccess(PresentableExpression(text, BodyAnimation.LOOK_ITSELF then BodyAnimation.CLAPPING))
                    } else {
                        done.onComplete()
                    }
                }, {
                    // The Firestore failure forwarded by onError lands here and becomes an empty
                    // completion, so no error reaches the caller.
                    done.onComplete()
                })
        }
    }

    /**
     * Every template embeds the lowercased answer. The hashtag forms replace spaces with
     * underscores, so hot dog becomes #hot_dog. user.name, user.dust and user.character.happiness
     * are read on each call. listOfNotNull drops any null entry, and the !! throws if random()
     * yields null.
     */
    private fun generateSay(mostCommon: String, user: User): Say {
        return Say.just(listOfNotNull(
            "I feel I received quite a lot $mostCommon photos recently! But I still like them :)"
                    + " #${mostCommon.replace(" ", "_")}",
            "Hmmm, I feel I received quite a lot $mostCommon photos recently! Weird flex, but OK."
                    + " #${mostCommon.replace(" ", "_")}",
            "It feels you really like to take photos of $mostCommon - I even made a photo album for myself! \ud83d\ude1d",
            "I made a photo album for myself called 'Memories of the $mostCommon' - what do you think? \ud83d\ude1d\ufe0f",
            "Siri says you take too many $mostCommon photos - but I still like them :)",
            "Is it time for another $mostCommon photo? #${mostCommon.replace(" ", "_")}",
            "From today, I shall call you '$mostCommon ${user.name}' #${mostCommon.replace(" ",
                "_")}",
            "Hello ${user.name} - King of the $mostCommon. (and a friend of Moko!)",

            "We should use all of our ${user.dust} energy to take more photos of $mostCommon!",

            "I remember the days when you used to show me $mostCommon".given(user.character.happiness < 0.3)

        ).random()!!)
    }

}
