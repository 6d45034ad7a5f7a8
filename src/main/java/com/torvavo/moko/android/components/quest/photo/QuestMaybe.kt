package com.torvavo.moko.android.components.quest.photo

import com.crashlytics.android.a
import com.google.firebase.firestore.i_2
import com.google.firebase.firestore.j_2
import com.google.firebase.firestore.k_2
import com.google.firebase.firestore.p
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.extension.flat

import g.d.m
import g.d.o

// Emits the document as a Quest, or completes empty when it does not exist.
class QuestMaybe(private val document: i_2) : o<Quest> {

    override fun subscribe(done: m<Quest>) {
        document.a(object : k_2<j_2> {
            override fun onEvent(documentSnapshot: j_2?, firebaseFirestoreException: p?) {
                // The exception wins over any snapshot delivered with it.
                if (null != firebaseFirestoreException) {
                    done.a(firebaseFirestoreException)
                } else if (documentSnapshot?.a().flat()) {
                    try {
                        // A null conversion result makes !! throw inside the try. It is then
                        // handled like any conversion failure.
                        done.onSuccess(documentSnapshot?.a(Quest::class.java)!!)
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
