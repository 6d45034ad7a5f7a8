package com.torvavo.moko.firebase

import com.google.firebase.firestore.b0
import com.google.firebase.firestore.o
import com.torvavo.moko.extension.HttpExtensions
import g.d.b_2
import java.util.concurrent.TimeUnit

object FirestoreClient {

    fun AllShopItems() =
        o.g()
            .a("shop_v2")


    fun UserShopItems(uid: String) =
        o.g()
            .a("users/$uid/inventory")

    fun AllQuests() = o.g()
        .a("en_quests")

    fun Quest(id: String) =
        AllQuests().b(id)


    /**
     * Ordered newest first on timestamp; last defaults to 100.
     */
    fun LastCompletedQuests(uid: String, last: Long = 100) =
        o.g()
            .a("users/$uid/quest_completed")
            .a("timestamp", b0.a.DESCENDING)
            .a(last)


    fun CompletedQuests(uid: String, timeout: Long, unit: TimeUnit) =
        o.g()
            .a("users/$uid/quest_completed")

    fun TaskQueue(uid: String) =
        o.g()
            .a("users/$uid/task_queue")

    fun UserQuests(uid: String) =
        o.g()
            .a("users/$uid/quest_queue")

    /**
     * Uses b with a full path, so the id is part of the string.
     */
    fun ExpiringQuest(uid: String, id: String) =
        o.g()
            .b("users/$uid/quest_queue/$id")

    fun FillQuestsForUser() = b_2.a { emitter ->

        val url = "https://cloud-functions.example/populateQuests"

        // The body is an empty JSON object; only success or failure is used.
        HttpExtensions.postJson(url = url,
            jsonString = "{}",
            onSuccess = { emitter.a() },
            onFailure = {
                if (!emitter.b()) {
                    emitter.a(it)
                }
            })
    }


}
