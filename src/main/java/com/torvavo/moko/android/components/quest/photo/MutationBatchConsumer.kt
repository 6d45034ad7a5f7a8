/*
 * For a user, finds the quest favorites that match the other guesses. It has the activity rewrite
 * the shared say text for those favorites. It then queues one CharacterMutationBatch built from
 * every boost of every matching favorite.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.Command
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationBatch

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class MutationBatchConsumer(
        private val sayText: Ref.ObjectRef<String>,
        private val userQuest: ResolvedUserQuest,
        private val activity: CameraQuestActivity,
        private val correctAnswer: String,
        private val path: String,
        private val otherGuesses: List<String>
) : Consumer<User> {

    override fun accept(user: User) {
        val favorites = activity.matchingQuestFavorites(user, otherGuesses)
        // The result is written back into the Ref, so other holders of the same reference read the
        // rewritten text.
        sayText.element = activity.mutateSayText(favorites, userQuest.quest.id, sayText.element)
        val mutations =
                favorites.flatMap { favorite ->
                    favorite.boost.map {
                        it.toUserEvent()
                    }
                }
        // This is emitted even when no favorites match; the batch then holds an empty list.
        Command.userMutationQueue.emit(CharacterMutationBatch(mutations))
    }

}
