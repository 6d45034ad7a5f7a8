package com.torvavo.moko.report

import com.google.firebase.firestore.i_2
import com.google.firebase.firestore.o
import com.torvavo.moko.Clock
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.user.events.UserEvent

import d.e.b.b.i.k_2

object FirestoreReportClient {

    public fun report(event: UserEvent): k_2<Void> {
        return referenceForEvent(event).a(event)
    }

    /**
     * Unlike report, this returns nothing, so callers cannot observe whether the writes succeed.
     */
    public fun batchedReport(events: List<UserEvent>) {
        o.g().a { batch ->
            for (event in events) {
                batch.a(referenceForEvent(event), event)
            }
        }
    }

    /**
     * Two events of the same class with the same Clock.now().i() value resolve to the same path.
     */
    fun referenceForEvent(event: UserEvent): i_2 {
        return o.g().b(
            "users/${Authenticator.uid()}" +
                    "/events_log" +
                    "/${Clock.now().i()}_${event.javaClass.simpleName}"
        )
    }
}
