package com.torvavo.moko.android.components.quest.app

import com.google.firebase.firestore.i_2
import com.google.firebase.firestore.o
import com.torvavo.moko.android.components.quest.firestore.CompletedQuest
import com.torvavo.moko.android.components.quest.queue.AppQuest

object AppQuestClient {

    /**
     * fn runs only after both writes report success; if the completion write never calls back, the
     * quest stays queued and fn is never called.
     */
    fun CompleteQuest(uid: String, quest: AppQuest, fn: () -> Unit = {}) {
        o.g()
            .a("users/$uid/quest_completed")
            .a(
                CompletedQuest(quest)
            )
            .a { _: i_2? ->
                // Once recorded as completed, remove the quest from the user's queue
                o.g()
                    .b("users/$uid/quest_queue/${quest.objectId}")
                    .a()
                    .a { _: Void? ->
                        fn()
                    }
            }
    }
}
