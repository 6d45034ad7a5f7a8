/*
 * Records a finished geo quest for a user in two chained steps. It adds a CompletedQuest to the
 * user's quest_completed collection. Only after that write succeeds does it delete the quest's
 * queue entry.
 */
package com.torvavo.moko.android.components.quest.geo

import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.android.components.quest.firestore.CompletedQuest
import com.torvavo.moko.android.components.quest.queue.GeoQuest

/**
 * Dieses Objekt schreibt ein abgeschlossene Quest ins Firestore
 */
object GeoQuestFirestoreClient {

    fun CompleteQuest(uid: String, quest: GeoQuest, fn: () -> Unit = {}) {
        FirebaseFirestore.getInstance().collection("users/$uid/quest_completed")
            .add(CompletedQuest(quest))
            .addOnSuccessListener {
                // The queue document is found by the quest's objectId. fn runs only if both the
                // add and this delete succeed.
                FirebaseFirestore.getInstance().document("users/$uid/quest_queue/${quest.objectId}")
                    .delete()
                    .addOnSuccessListener {
                        fn.invoke()
                    }
            }
    }

}
