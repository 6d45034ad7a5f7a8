/*
 * Wraps a Firestore snapshot listener on a quest document as an RxJava Maybe source. A listener
 * error or a failed conversion ends in onError. An existing document is converted to a Quest with
 * toObject. A missing document is logged to Crashlytics and completes empty.
 */
package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.extension.flat

import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

// Emits the document as a Quest, or completes empty when it does not exist.
class QuestMaybe(private val document: DocumentReference) : MaybeOnSubscribe<Quest> {

    override fun subscribe(done: MaybeEmitter<Quest>) {
        val registration = document.addSnapshotListener(object : EventListener<DocumentSnapshot> {
            override fun onEvent(documentSnapshot: DocumentSnapshot?, firebaseFirestoreException: FirebaseFirestoreException?) {
                if (null != firebaseFirestoreException) {
                    done.onError(firebaseFirestoreException)
                } else if (documentSnapshot?.exists().flat()) {
                    try {
                        // A null result from toObject makes the !! throw. The catch turns that
                        // into onError rather than letting it escape the listener.
                        done.onSuccess(documentSnapshot?.toObject(Quest::class.java)!!)
                    } catch (e: Exception) {
                        done.onError(e)
                    }
                } else {
                    Crashlytics.log(document.path + " does not exist")
                    done.onComplete()
                }
            }
        })
        // The emitter runs this cancellable on downstream dispose and after each terminal call.
        // The listener is therefore removed after the first event is handled.
        done.setCancellable { registration.remove() }
    }

}
