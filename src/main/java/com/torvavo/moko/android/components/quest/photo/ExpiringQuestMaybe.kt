package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.a
import com.google.firebase.firestore.i_2
import com.google.firebase.firestore.j_2
import com.google.firebase.firestore.k_2
import com.google.firebase.firestore.p
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.extension.flat

import g.d.m
import g.d.o

// Emits the document as an ExpiringQuest, or completes empty when it does not exist.
class ExpiringQuestMaybe(
        private val document: i_2
) : o<ExpiringQuest> {

    override fun subscribe(done: m<ExpiringQuest>) {
        document.a(object : k_2<j_2> {
            override fun onEvent(documentSnapshot: j_2?, firebaseFirestoreException: p?) {
                // The exception is checked first, so a snapshot arriving together with an
                // exception is ignored.
                if (null != firebaseFirestoreException) {
                    done.a(firebaseFirestoreException)
                } else if (documentSnapshot?.a().flat()) {
                    try {
                        // If the conversion yields null, !! throws inside the try. That case then
                        // takes the same path as a failed conversion.
                        done.onSuccess(documentSnapshot?.a(ExpiringQuest::class.java)!!)
                    } catch (e: Exception) {
                        done.a(e)
                    }
                } else {
                    a.a(document.f() + " does not exist")
                    done.a()
                }
            }
        })
    }

}
