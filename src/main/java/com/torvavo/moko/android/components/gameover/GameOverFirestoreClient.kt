/*
 * Reads and clears game-over state in the Firestore documents stored under users/{userId}. The
 * clear methods delete each document in a subcollection and return nothing. The queries return raw
 * Tasks. observeGameOverInstance exposes one game-over document as a live Flowable stream.
 */
package com.torvavo.moko.android.components.gameover

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

object GameOverFirestoreClient {

  /**
   * Fetches the whole inventory, then deletes documents one at a time as the fetch succeeds.
   * Nothing is awaited, and failures are not reported.
   */
  fun clearInventory(userId: String) {
    FirebaseFirestore.getInstance().collection("users/$userId/inventory").get().addOnSuccessListener {
      it.documents.forEach {
        it.reference.delete()
      }
    }
  }

  fun clearQuestQueue(userId: String) {
    FirebaseFirestore.getInstance().collection("users/$userId/quest_queue").get().addOnSuccessListener {
      it.documents.forEach {
        it.reference.delete()
      }
    }
  }

  /**
   * Returns the Task for the newest game-over entry with success false. It holds at most one
   * document.
   */
  fun getGameOverMetadata(userId: String) =
    FirebaseFirestore.getInstance()
      .collection("users/$userId/game_over")
      .whereEqualTo("success", false)
      .orderBy("timestamp", Query.Direction.DESCENDING)
      .limit(1)
      .get()

  /**
   * The query sets no ordering, so which completed quests fall within the limit is not defined.
   */
  fun getFinishedQuests(userId: String, limit: Long = 100) =
    FirebaseFirestore.getInstance()
      .collection("users/$userId/quest_completed")
      .limit(limit)
      .get()

  /**
   * Each snapshot of the document is emitted. BUFFER keeps every snapshot for a slow subscriber.
   */
  fun observeGameOverInstance(userId: String, gameOverId: String) = FirebaseFirestore
    .getInstance()
    .document("users/$userId/game_over/$gameOverId")
    .let { ref ->
      Flowable.create<GameOverMetaData>({ done ->
        val registration = ref.addSnapshotListener { snapshot, error ->
          if (error == null) {
            try {
              // toObject gives null for a missing document, and !! then throws. The catch turns
              // that into an error that ends the stream.
              val gameOver = snapshot?.toObject(GameOverMetaData::class.java)!!
              done.onNext(gameOver)
            } catch (e: Exception) {
              done.onError(e)
            }
          } else {
            done.onError(error)
          }
        }
        // Cancelling or disposing the subscription removes the Firestore listener.
        done.setCancellable { registration.remove() }
      }, BackpressureStrategy.BUFFER)
    }
}
