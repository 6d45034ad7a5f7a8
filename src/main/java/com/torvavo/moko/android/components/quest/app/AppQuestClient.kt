/*
 * Records a finished quest for a user in Firestore, then removes it from that user's queue.
 */
package com.torvavo.moko.android.components.quest.app

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.android.components.quest.firestore.CompletedQuest
import com.torvavo.moko.android.components.quest.queue.AppQuest

object AppQuestClient {

    /**
     * The queue delete starts only after the completion record is added, and fn runs only after
     * that delete succeeds, so fn means both writes landed.
     */
    fun CompleteQuest(uid: String, quest: AppQuest, fn: () -> Unit = {}) {
        FirebaseFirestore.getInstance()
            .collection("users/$uid/quest_completed")
            .add(
                CompletedQuest(quest)
            )
            .addOnSuccessListener { _: DocumentReference? ->
                // Once recorded as completed, remove the quest from the user's queue
                FirebaseFirestore.getInstance()
                    .document("users/$uid/quest_queue/${quest.objectId}")
                    .delete()
                    .addOnSuccessListener { _: Void? ->
                        fn()
                    }
            }
    }
}
