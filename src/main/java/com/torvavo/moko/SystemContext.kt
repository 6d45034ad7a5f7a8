package com.torvavo.moko

import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.user.User

import g.d.k0.a
import g.d.v

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A fixed pool sized by SystemConfig.threadsNumber, created once when this file's values are first
 * used, and shared by every caller.
 */
val Executor: ExecutorService = Executors.newFixedThreadPool(SystemConfig.threadsNumber)
val ExecutionContext: v = a.a(Executor)

/**
 * User updates as ReactiveBus instance
 */
val UserUpdates: ReactiveBus<User?> = ReactiveBus()
/**
 * Holds null as well as a map keyed by String.
 */
val AllQuests: ReactiveBus<Map<String, Quest>?> = ReactiveBus()
val UserQuestsUpdates: ReactiveBus<List<QuestTask>> = ReactiveBus()

/**
 * A concurrent queue, so registrations can be added and removed from several threads without
 * locking.
 */
val FirestoreRegistrations: ConcurrentLinkedQueue<com.google.firebase.firestore.v> = ConcurrentLinkedQueue()
