/*
 * Once the user is loaded, adds a successful capture to the quest's earlier captures. The updated
 * quest is saved back to the user's quest queue, or moved to their completed collection, and fn
 * runs after the writes succeed.
 */
package com.torvavo.moko.android.components.quest.photo

import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.android.components.quest.events.QuestSuccessEvent
import com.torvavo.moko.android.components.quest.firestore.CompletedQuest
import com.torvavo.moko.user.User

import io.reactivex.functions.Consumer

internal class UserLoadedConsumer(private val questSuccessEvent : QuestSuccessEvent, private val fn : () -> Unit)
    : Consumer<User> {
    override fun accept(user: User) {
        val captures = (questSuccessEvent.quest.userExpiringQuest.captures + questSuccessEvent.capture).toList()
        val expiringQuest = questSuccessEvent.quest.userExpiringQuest.copy(captures = captures)

        // The quest stays queued while it has fewer captures than rewards. For example, with 3
        // rewards and 1 earlier capture, 2 < 3 updates the queue; with 2 earlier captures the
        // count is 3, so the quest completes.
        if(captures.size < questSuccessEvent.quest.quest.rewards.size) {
            FirebaseFirestore.getInstance()
                .document("users/${user.uid}/quest_queue/${expiringQuest.objectId}")
                .set(expiringQuest)
                .addOnSuccessListener { fn() }
        } else {
            FirebaseFirestore.getInstance()
                .collection("users/${user.uid}/quest_completed")
                .add(CompletedQuest(expiringQuest))
                .addOnSuccessListener {
                    // The queue entry is deleted only after the completed record is added. fn runs
                    // only if both writes succeed.
                    FirebaseFirestore.getInstance()
                        .document("users/${user.uid}/quest_queue/${expiringQuest.objectId}")
                        .delete()
                        .addOnSuccessListener { fn() }
                }
        }
    }
}
