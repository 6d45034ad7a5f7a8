/*
 * Writes user events to Firestore under the signed-in user's events_log collection, one document
 * per event. Events can be written one at a time, which returns the write Task, or grouped into a
 * single write batch. Both paths get their document paths from referenceForEvent.
 */
package com.torvavo.moko.report

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.user.events.UserEvent

import com.google.android.gms.tasks.Task

import java.util.UUID

object FirestoreReportClient {

    public fun report(event: UserEvent): Task<Void> {
        return referenceForEvent(event).set(event)
    }

    /**
     * The batch commits all the writes together, but its Task is not returned, so callers cannot
     * wait on the result.
     */
    public fun batchedReport(events: List<UserEvent>) {
        FirebaseFirestore.getInstance().runBatch { batch ->
            for (event in events) {
                batch.set(referenceForEvent(event), event)
            }
        }
    }

    /**
     * The random suffix keeps two events of the same class in the same millisecond apart.
     */
    fun referenceForEvent(event: UserEvent): DocumentReference {
        // Builds a path such as users/<uid>/events_log/<millis>_<EventClass>_<uuid>, which has the
        // even segment count that document() needs.
        return FirebaseFirestore.getInstance().document(
            "users/${Authenticator.uid()}" +
                    "/events_log" +
                    "/${Clock.now().millis}_${event.javaClass.simpleName}_${UUID.randomUUID()}"
        )
    }
}
