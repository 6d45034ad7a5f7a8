/*
 * Reads and updates the "working on" task list kept in Firestore under system/working_on/tasks.
 * fetchItems turns every document into a WorkingOnItem and returns them as one list, and vote
 * increments the likes field of a single task document found by its id. Both wrap Firestore's
 * callback-based tasks in RxJava types, so nothing happens until they are subscribed to.
 */
package com.torvavo.moko.android.components.navigation.workingon

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Clock
import com.torvavo.moko.extension.toMaybe

import io.reactivex.Completable
import io.reactivex.Maybe

import java.util.Date

object WorkingOnClient {

    /**
     * lastUpdate defaults to Clock.now() at the moment of construction, not the time the data was
     * stored.
     */
    data class WorkingOn(val tasks: List<WorkingOnItem> = emptyList(), val lastUpdate: Date = Clock.now().toDate())

    /**
     * Giving every field a default value provides the no-argument constructor that Firestore's
     * toObject needs to build this class.
     */
    data class WorkingOnItem(
        val id: String = "",
        val title: String = "",
        val description: String = "",
        val progress: Int = 0,
        val status: WorkingOnItemStatus = WorkingOnItemStatus.NEXT,
        val likes: Int = 0
    )

    /**
     * order sets the ranking LIVE 0, IN_PROGRESS 1, NEXT 2, separate from the ordinal, and
     * toString returns the display label.
     */
    enum class WorkingOnItemStatus(val order: Int, val stringValue: String) {
        LIVE(0, "Live"),
        IN_PROGRESS(1, "In Progress"),
        NEXT(2, "Next");

        override fun toString(): String = stringValue
    }

    fun fetchItems(): Maybe<List<WorkingOnItem>> {
        val task = FirebaseFirestore.getInstance().collection("system/working_on/tasks").get()

        return task.toMaybe()
            .map { snapshot ->
                snapshot.documents.mapNotNull {
                    // Any document that toObject returns as null is dropped, so the list can be
                    // shorter than the number of documents.
                    it.toObject(WorkingOnItem::class.java)
                }
            }
    }

    /**
     * FieldValue.increment(1L) is applied on the server, so votes sent at the same time each add
     * one instead of overwriting one another.
     */
    fun vote(item: WorkingOnItem): Completable {
        return Completable.create { done ->
            FirebaseFirestore.getInstance()
                .document("system/working_on/tasks/${item.id}")
                .update("likes", FieldValue.increment(1L))
                .addOnSuccessListener {
                    done.onComplete()
                }
                .addOnFailureListener { error ->
                    done.onError(error)
                }
        }
    }
}
