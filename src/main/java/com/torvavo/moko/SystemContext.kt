/*
 * Process-wide shared state: a fixed-size thread pool exposed as an RxJava Scheduler, buses
 * carrying user, quest-map and quest-task updates, and a concurrent queue holding Firestore
 * listener registrations.
 */
package com.torvavo.moko

import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.user.User

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

val executor: ExecutorService = Executors.newFixedThreadPool(SystemConfig.threadsNumber)
/**
 * Top-level properties initialize in file order, so executor must stay above this line.
 */
val executionContext: Scheduler = Schedulers.from(executor)

/**
 * User updates as ReactiveBus instance
 */
val userUpdates: ReactiveBus<User> = ReactiveBus()
val allQuests: ReactiveBus<Map<String, Quest>?> = ReactiveBus()
val userQuestsUpdates: ReactiveBus<List<QuestTask>> = ReactiveBus()

val firestoreRegistrations: ConcurrentLinkedQueue<com.google.firebase.firestore.ListenerRegistration> = ConcurrentLinkedQueue()
