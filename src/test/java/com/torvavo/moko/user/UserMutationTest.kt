/*
 * Robolectric tests that sign a user in with 10 dust, wait for the user mutator, emit events on
 * Command.userMutationQueue, and then poll Store.currentUser and the stored user document until
 * the change shows. EnergyMutationEvent amounts move the user's dust field, so the checks are dust
 * totals such as 10 - 4 = 6. The log test also reads users/{uid}/events_log and pins Joda's clock
 * so that two events share one millisecond. resetAppState runs after each test.
 */
package com.torvavo.moko.user

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Command
import com.torvavo.moko.Store
import com.torvavo.moko.awaitUserMutator
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.waitOnMain
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** User events on the mutation bus reach users/{uid} through App's UserMutator subscription. */
@RunWith(RobolectricTestRunner::class)
class UserMutationTest {

    @After
    fun tearDown() = resetAppState()

    /** The user document the Firestore stand-in holds. */
    private fun stored(uid: String): DocumentSnapshot {
        // get returns a Task; waitOnMain waits until it completes, and result!! fails if no
        // snapshot came back.
        val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        waitOnMain { task.isComplete }
        return task.result!!
    }

    /**
     * Read as Number and then converted, so the check works whether Firestore hands back the value
     * as a Long or a Double.
     */
    private fun storedDust(uid: String) = (stored(uid).get("dust") as Number).toInt()

    @Test
    fun characterAndEnergyEventsChangeTheStoredUser() {
        val uid = signInWith { User(it).copy(dust = 10) }
        // Emitting waits for this, so the mutator is subscribed when the events go out.
        awaitUserMutator()

        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.25))
        Command.userMutationQueue.emit(EnergyMutationEvent(-4))

        // 10 dust minus 4 gives 6.
        assertTrue("the batch is committed", waitOnMain(8000) { Store.currentUser?.dust == 6 })
        val user = stored(uid).toObject(User::class.java)!!
        assertEquals(0.25f, user.character.happiness.value, 0.0001f)
        assertEquals(6, user.dust)
    }

    /** Each applied event is reported to the user's events log, two of one kind in the same millisecond too. */
    @Test
    fun appliedEventsAreEachLogged() {
        val uid = signInWith { User(it).copy(dust = 10) }
        awaitUserMutator()
        val log = FirebaseFirestore.getInstance().collection("users/$uid/events_log")
        fun energyEntries(): Int {
            val task = log.get()
            waitOnMain { task.isComplete }
            return task.result!!.documents.count { it.id.contains("EnergyMutationEvent") }
        }

        // Pinning Joda's clock gives both events the same millisecond; the finally block restores
        // the system clock even when an assertion fails.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis())
        try {
            Command.userMutationQueue.emit(EnergyMutationEvent(-1))
            Command.userMutationQueue.emit(EnergyMutationEvent(-2))
            // 10 - 1 - 2 = 7, so both debits were applied.
            assertTrue("both applied", waitOnMain(8000) { Store.currentUser?.dust == 7 })
            assertTrue("both logged", waitOnMain(8000) { energyEntries() == 2 })
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    /** A debit that would take energy below zero is refused; one that reaches exactly zero is applied. */
    @Test
    fun energyNeverGoesBelowZero() {
        val uid = signInWith { User(it).copy(dust = 10) }
        awaitUserMutator()

        // -15 from 10 would give -5 and is refused; -10 gives exactly 0 and is applied.
        Command.userMutationQueue.emit(EnergyMutationEvent(-15))
        Command.userMutationQueue.emit(EnergyMutationEvent(-10))
        assertTrue("-15 refused, -10 applied", waitOnMain(8000) { Store.currentUser?.dust == 0 })
        assertEquals(0, storedDust(uid))

        // At zero any debit is refused, while a credit still lands.
        Command.userMutationQueue.emit(EnergyMutationEvent(-1))
        Command.userMutationQueue.emit(EnergyMutationEvent(5))
        assertTrue("-1 refused, +5 applied", waitOnMain(8000) { Store.currentUser?.dust == 5 })
        assertEquals(5, storedDust(uid))
    }
}
