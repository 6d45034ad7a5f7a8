/*
 * Robolectric tests of UserNameValidation that route HttpExtensions.client through StubServer's
 * client, built on the app's own client. They sign in anonymously first, so requests carry a
 * bearer token. Names broken by the local rules are refused without a /sentiment request; for the
 * rest, the score the server returns decides the result. tearDown restores the client, signs out
 * and closes the server.
 */
package com.torvavo.moko.user.security

import com.google.firebase.auth.FirebaseAuth
import com.torvavo.moko.awaitOnMain
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.waitOnMain
import com.torvavo.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserNameValidationTest {
    private val server = StubServer()
    /**
     * Kept so that tearDown can put the app's own client back.
     */
    private val appClient = HttpExtensions.client

    @Before fun setUp() {
        HttpExtensions.client = server.client(appClient)
        FirebaseAuth.getInstance().signInAnonymously()
        waitOnMain { FirebaseAuth.getInstance().currentUser != null }
    }

    @After fun tearDown() {
        HttpExtensions.client = appClient
        FirebaseAuth.getInstance().signOut()
        server.close()
    }

    @Test fun localRulesRefuseWithoutAskingTheServer() {
        assertEquals(InvalidResult(InvalidResultReason.TooShort), UserNameValidation("A").awaitOnMain())
        // 31 characters already counts as too long.
        assertEquals(InvalidResult(InvalidResultReason.TooLong), UserNameValidation("x".repeat(31)).awaitOnMain())
        assertEquals(InvalidResult(InvalidResultReason.ContainsIllegalCharacters), UserNameValidation("Mi!ra").awaitOnMain())
        assertTrue(server.requests("/sentiment").isEmpty())
    }

    @Test fun sentimentScoreFromTheServerDecides() {
        server.putSentiment(0.4)
        // A positive score gives a valid result carrying 0.0, not the score itself.
        assertEquals(ValidResult(0.0), UserNameValidation("Mira").awaitOnMain())
        val request = server.requests("/sentiment").single()
        assertTrue(request.body.contains("\"message\": \"Mira\""))
        assertTrue(request.header("Authorization")!!.startsWith("Bearer "))

        server.putSentiment(-0.3)
        // -0.3 gives LowExplicit and -0.6 gives Explicit: the more negative score gets the
        // stronger refusal.
        assertEquals(InvalidResult(InvalidResultReason.LowExplicit), UserNameValidation("Grumpy").awaitOnMain())
        server.putSentiment(-0.6)
        assertEquals(InvalidResult(InvalidResultReason.Explicit), UserNameValidation("Nasty").awaitOnMain())
    }
}
