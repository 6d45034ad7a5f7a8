/*
 * Builds references to Firestore collections and documents for the shop, user inventory, quests
 * and per-user queues. Each builder returns a new reference from the default instance and reads no
 * data. FillQuestsForUser instead posts to an HTTP endpoint and reports through a Completable.
 */
package com.torvavo.moko.firebase

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.torvavo.moko.extension.HttpExtensions
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

object FirestoreClient {

    fun AllShopItems() =
        FirebaseFirestore.getInstance()
            .collection("shop_v2")


    fun UserShopItems(uid: String) =
        FirebaseFirestore.getInstance()
            .collection("users/$uid/inventory")

    fun AllQuests() = FirebaseFirestore.getInstance()
        .collection("en_quests")

    fun Quest(id: String) =
        AllQuests().document(id)


    /**
     * Newest first by timestamp, capped at last documents (100 by default). Firestore's orderBy
     * leaves out documents that lack a timestamp field.
     */
    fun LastCompletedQuests(uid: String, last: Long = 100) =
        FirebaseFirestore.getInstance()
            .collection("users/$uid/quest_completed")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(last)


    fun CompletedQuests(uid: String, timeout: Long, unit: TimeUnit) =
        FirebaseFirestore.getInstance()
            .collection("users/$uid/quest_completed")

    fun TaskQueue(uid: String) =
        FirebaseFirestore.getInstance()
            .collection("users/$uid/task_queue")

    fun UserQuests(uid: String) =
        FirebaseFirestore.getInstance()
            .collection("users/$uid/quest_queue")

    /**
     * Uses document() with a full path, so the id is part of the string.
     */
    fun ExpiringQuest(uid: String, id: String) =
        FirebaseFirestore.getInstance()
            .document("users/$uid/quest_queue/$id")

    /**
     * Sends an empty JSON object. The Completable completes on any success callback.
     */
    fun FillQuestsForUser() = Completable.create { emitter ->

        val url = "https://cloud-functions.example/populateQuests"

        HttpExtensions.postJson(url = url,
            body = "{}",
            onSuccess = { emitter.onComplete() },
            onFailure = {
                if (!emitter.isDisposed) {
                    emitter.onError(it)
                }
            })
    }


}
