/*
 * Turns a Firestore snapshot listener on one document into an RxJava Maybe source. Subscribing
 * registers the listener. The first event decides the outcome: a Firestore error or a failed
 * conversion becomes onError, an existing document is converted with toObject, and a missing
 * document is logged to Crashlytics. Disposing the subscription removes the listener registration.
 */
package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.extension.flat

import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

// Emits the document as an ExpiringQuest, or completes empty when it does not exist.
class ExpiringQuestMaybe(
        private val document: DocumentReference
) : MaybeOnSubscribe<ExpiringQuest> {

    override fun subscribe(done: MaybeEmitter<ExpiringQuest>) {
        val registration = document.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(documentSnapshot: DocumentSnapshot?, firebaseFirestoreException: FirebaseFirestoreException?) {
                if (null != firebaseFirestoreException) {
                    done.onError(firebaseFirestoreException)
                } else if (documentSnapshot?.exists().flat()) {
                    try {
                        // If toObject returns null, the !! throws a NullPointerException. The
                        // catch passes it on as onError instead of letting it escape the listener.
                        done.onSuccess(documentSnapshot?.toObject(ExpiringQuest::class.java)!!)
                    } catch (e: Exception) {
                        done.onError(e)
                    }
                } else {
                    Crashlytics.log(document.path + " does not exist")
                    done.onComplete()
                }
            }
        })
        // Every terminal call disposes the emitter, and so does a downstream dispose. Each runs
        // this cancellable, which removes the listener, so snapshot events after the first are not
        // handled.
        done.setCancellable { registration.remove() }
    }

}
