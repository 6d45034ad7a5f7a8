/*
 * Wraps Firestore writes for a user's sports quests: starting stamps a time on the queued
 * document, removing deletes it, and completing first archives it before deleting. Callbacks run
 * only when the final write succeeds; failures have no listener, so the caller's function is
 * simply never invoked.
 */
package com.torvavo.moko.android.components.quest.sports

import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.quest.firestore.CompletedQuest
import com.torvavo.moko.android.components.quest.queue.SportsQuest

object SportsQuestClient {
    fun RemoveQuest(uid: String, quest: SportsQuest, fn: () -> Unit = {}) {
        // The document id is the quest's objectId under the user's quest_queue collection.
        FirebaseFirestore.getInstance().document("users/${uid}/quest_queue/${quest.objectId}").delete().addOnSuccessListener {
            fn()
        }
    }

    // Records the quest as completed, then removes it from the queue
    fun CompleteQuest(uid: String, quest: SportsQuest, fn: () -> Unit = {}) {
        // Each call adds a new document with a generated id, so completing the same quest twice
        // leaves two records.
        FirebaseFirestore.getInstance().collection("users/${uid}/quest_completed")
            .add(CompletedQuest(quest))
            .addOnSuccessListener {
                // The delete runs only after the add succeeds; if the delete then fails, the quest
                // stays queued while also recorded as completed.
                FirebaseFirestore.getInstance().document("users/${uid}/quest_queue/${quest.objectId}").delete()
                    .addOnSuccessListener {
                        fn()
                    }
            }
    }

    fun StartQuest(uid: String, quest: SportsQuest, fn: () -> Unit = {}) {
        // update, unlike set, fails when the queue document does not exist, so the quest must
        // already be queued.
        FirebaseFirestore.getInstance().document("/users/${uid}/quest_queue/${quest.objectId}")
            .update(mapOf("since" to Clock.now().toDate()))
            .addOnSuccessListener {
                fn()
            }
    }
}
