/*
 * Reads and writes the signed-in user's chat messages in the Firestore collection
 * /users/<uid>/chat and wraps each operation in an RxJava type. getMessages and getLatestMessage
 * are one-shot reads. listenFrom turns a live snapshot listener into an Observable. write and
 * sendPhoto add new documents. The uid is read from Authenticator when each method is called, so a
 * returned stream keeps that path. setContext differs from the rest: it posts to an HTTP endpoint
 * and subscribes at once.
 */
package com.torvavo.moko.android.components.chat

import com.crashlytics.android.Crashlytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.torvavo.moko.android.components.authentication.Authenticator
import com.torvavo.moko.android.components.chat.ChatAdapter.ChatMessage
import com.torvavo.moko.android.components.chat.ChatAdapter.ChatMessageType
import com.torvavo.moko.executionContext
import com.torvavo.moko.executor
import com.torvavo.moko.firestoreRegistrations
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.head
import com.torvavo.moko.extension.toCompletable
import com.torvavo.moko.extension.toJSON
import com.torvavo.moko.extension.toMaybe
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

object ChatClient {

    private const val CHAT_CONTEXT_ENDPOINT = "https://cloud-functions.example/setContext"

    /**
     * The query is built now, but get() runs only on subscribe. Ascending order with a limit
     * returns the oldest messages: with 50 stored and limit 20, the result is the first 20 by
     * timestamp.
     */
    fun getMessages(limit: Long = 20) =
        FirebaseFirestore.getInstance().collection("/users/${Authenticator.uid()}/chat").orderBy("timestamp").limit(limit).let { query ->
            Single.create<List<ChatMessage>> { done ->
                query.get().addOnSuccessListener { response ->
                    response.documents.mapNotNull { doc ->
                        try { doc.toObject(ChatMessage::class.java) } catch (e: Exception) {
                            // A document that fails to map to ChatMessage is logged and dropped
                            // instead of failing the whole list, so the result can be shorter than
                            // limit.
                            Crashlytics.logException(e)
                            null
                        }
                    }.let<List<ChatMessage>, Unit> { role ->
                        done.onSuccess(role)
                    }
                }.addOnFailureListener { error -> if (!done.isDisposed) done.onError(error) }
            }
        }

    /**
     * Descending order with limit 1 returns at most one document, the newest. Because of
     * observeOn, the flatMap mapping runs on the main thread.
     */
    fun getLatestMessage(): Maybe<ChatMessage> =
        FirebaseFirestore.getInstance().collection("/users/${Authenticator.uid()}/chat")
        .orderBy("timestamp", Query.Direction.DESCENDING)
        .limit(1)
        .get()
        .toMaybe()
        .subscribeOn(executionContext)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap { result ->
            val list = result.documents
            // An empty collection completes the Maybe with no value instead of raising an error.
            when (result.documents.size) {
                0 -> Maybe.empty<ChatMessage>()
                else -> Maybe.just(list.head.toObject(ChatMessage::class.java))
            }
        }

    /**
     * Emits one list per snapshot, holding only changes of the given type. It covers documents
     * whose timestamp is strictly after the given date, since startAfter excludes an equal
     * timestamp.
     */
    fun listenFrom(
        timestamp: Date,
        type: DocumentChange.Type
    ) = FirebaseFirestore.getInstance().collection("/users/${Authenticator.uid()}/chat")
        .orderBy("timestamp").startAfter(timestamp)
        .let { query ->
            var registration: ListenerRegistration? = null
            Observable.create<List<ChatMessage>> { done ->
                query
                    .addSnapshotListener(executor) { snap, error ->
                        snap?.let {
                            // Every snapshot emits, so a snapshot with no change of the wanted
                            // type yields an empty list. The first snapshot reports each existing
                            // matching document as ADDED. Documents that fail to map are dropped
                            // here without logging.
                            it.documentChanges
                                .filter { c -> c.type == type }
                                .mapNotNull { change ->
                                    try { change.document.toObject(ChatMessage::class.java) } catch (e: Exception) { null }
                                }
                                .let { list -> done.onNext(list) }
                        }
                        // Any listener error is logged under a fixed permissions message, and the
                        // user id is recorded, or UNKNOWN when no user is signed in. The error
                        // then ends the stream if it is still subscribed.
                        error?.let {
                            Crashlytics.logException(RuntimeException("Firestore Permissions Denied (QUERY)"))
                            Crashlytics.setUserIdentifier(FirebaseAuth.getInstance().uid ?: "UNKNOWN")
                            if(!done.isDisposed) done.onError(it)
                        }
                    }
                    .let {
                        // Tied to this subscription's emitter so dispose removes this listener,
                        // kept locally, and also added to the shared firestoreRegistrations.
                        registration = it
                        done.setCancellable { it.remove() }
                        firestoreRegistrations.add(it)
                    }
            }
                // The registration is read when the stream is disposed, after subscribe has set it
                .doOnDispose { registration?.remove() }
                .subscribeOn(executionContext)
                .observeOn(AndroidSchedulers.mainThread())
        }

    fun write(message: String) = FirebaseFirestore.getInstance().collection("/users/${Authenticator.uid()}/chat")
        .document().let { ref ->
            ref.set(ChatMessage(ref.id, message, false))
        }.toCompletable()

    /**
     * Unlike the other methods, this one subscribes immediately and returns the Disposable.
     * onErrorComplete swallows HTTP failures. If toJSON yields null, the Completable never
     * terminates.
     */
    fun setContext(context: ChatContext) = Completable
        .create { done ->
            context.toJSON()?.also { json ->
                HttpExtensions.postJson(
                    url = CHAT_CONTEXT_ENDPOINT,
                    body = json,
                    onSuccess = {
                        print(it)
                        done.onComplete()
                    },
                    onFailure = {
                        done.onError(it)
                    }
                )
            }
        }
        .onErrorComplete()
        .subscribe()

    /**
     * Same eager write as write(), but it stores a PHOTO message whose photoUrl is the given path.
     */
    fun sendPhoto(path: String) = FirebaseFirestore.getInstance().collection("/users/${Authenticator.uid()}/chat")
        .document().let { ref ->
            ref.set(ChatMessage(ref.id, type= ChatMessageType.PHOTO, photoUrl = path))
        }.toCompletable()
}
