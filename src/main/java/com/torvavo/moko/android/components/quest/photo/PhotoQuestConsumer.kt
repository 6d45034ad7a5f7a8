/*
 * Handles a queued expiring quest by loading its Quest document from Firestore as a Maybe. On the
 * main thread it stores the paired ResolvedUserQuest on the activity, then adds the quest popup.
 * Load errors go to NoPhotoQuestErrorHandler, and an empty result calls neither callback.
 */
package com.torvavo.moko.android.components.quest.photo

import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.toMaybe
import com.torvavo.moko.firebase.FirestoreClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PhotoQuestConsumer(private val activity: CameraQuestActivity) : Consumer<ExpiringQuest> {
    override fun accept(expiringQuest: ExpiringQuest) {
        // The subscription joins the activity's pauseDisposable, so disposing that container
        // cancels a pending load.
        FirestoreClient.Quest(expiringQuest.questId)
            .toMaybe<Quest>()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                    activity.userQuest = ResolvedUserQuest(it, expiringQuest)
                    activity.addQuestPopupView()
                },
                NoPhotoQuestErrorHandler
            )
            .addTo(activity.pauseDisposable)
    }
}
