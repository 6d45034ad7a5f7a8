/*
 * Shows the game-over screen. The layout is inflated once and kept in rootView. Its two buttons
 * send RevivalRequest or ForgetMokoRequest into eventDispatcher, a third control plays or stops
 * the goodbye track, and the favorite-item field is filled from the user's finished quests. While
 * the user has a gameOverId, onResume watches that game-over record, sets the revival button and
 * subtitle by comparing the revival count with a remote-config limit, and passes the subscription
 * to disposeOnPause. mediaPlayer is created in onCreateView and released in onDestroy.
 */
package com.torvavo.moko.android.components.gameover

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torvavo.moko.ConfigConstant
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.extension.ago
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.user.blockingUser

import io.reactivex.subjects.PublishSubject

class GameOverFrontFragment : ReactiveFragment() {

  private lateinit var button2View: MaterialButton
  private lateinit var subtitleView: TextView

  /**
   * Clicks made while this is null send no event.
   */
  var eventDispatcher: PublishSubject<GameOverEvent>? = null

  private var rootView: View? = null

  private lateinit var mediaPlayer: MediaPlayer

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Later calls reuse the first view, so the media player, click listeners and quest query are
    // set up only once.
    if (rootView != null) {
      return rootView!!
    }

    val user = blockingUser

    mediaPlayer = MediaPlayer.create(context, R.raw.goodbye)

    val layout = inflater.inflate(R.layout.fragment_game_over_front, container, false)
    subtitleView = layout.findViewById(R.id.subtitle)

    button2View = layout.findViewById(R.id.button2)
    button2View.setOnClickListener { eventDispatcher?.onNext(RevivalRequest) }

    layout.findViewById<MaterialButton>(R.id.button1)
      .setOnClickListener { eventDispatcher?.onNext(ForgetMokoRequest) }

    // 1209600000 ms is two weeks
    layout.findViewById<TextView>(R.id.first_met_field).text =
      (user.timestamp).ago(1209600000L)

    layout.findViewById<View>(R.id.playMusic).setOnClickListener {
      // A stopped MediaPlayer cannot start again without being prepared, so it is released and
      // replaced by a fresh one that the next tap can start.
      if (mediaPlayer.isPlaying) {
        layout.findViewById<ImageView>(R.id.playButton)
          .setImageResource(R.drawable.ic_play_circle_outline_black_24dp)
        mediaPlayer.stop()
        mediaPlayer.release()
        mediaPlayer = MediaPlayer.create(layout.context, R.raw.goodbye)
      } else {
        mediaPlayer.start()
        // The icon goes back to play when the track ends by itself.
        mediaPlayer.setOnCompletionListener(MediaPlayer.OnCompletionListener {
          layout.findViewById<ImageView>(R.id.playButton)
            .setImageResource(R.drawable.ic_play_circle_outline_black_24dp)
        })
        layout.findViewById<ImageView>(R.id.playButton)
          .setImageResource(R.drawable.ic_stop_black_24dp)
      }
    }

    rootView = layout

    // The most frequent capture answer wins. For example, answers cat, dog, cat count as cat=2 and
    // dog=1, giving "cat". With no captures the result is null, and a random interest name is
    // shown instead.
    GameOverFirestoreClient.getFinishedQuests(user.uid).addOnSuccessListener { snapshot: QuerySnapshot ->
      val popularItem = snapshot.toObjects(ExpiringQuest::class.java)
        .flatMap { it.captures }
        .map { it.answer }
        .groupingBy { it }
        .eachCount()
        .maxByOrNull { it.value }?.key

      // The text is set through handler, and the view is looked up again through rootView at that
      // moment.
      handler.post {
        rootView?.findViewById<TextView>(R.id.favorite_item_field)?.let {
          it.text = popularItem ?: user.interests.random().name
        }
      }
    }

    return rootView!!
  }

  override fun onResume() {
    super.onResume()

    val user = blockingUser

    if (user.gameOverId != null) {
      val disposable = GameOverFirestoreClient
        .observeGameOverInstance(user.uid, user.gameOverId)
        .subscribe({
          val maxAttempts = FirebaseRemoteConfig.getInstance().getLong(ConfigConstant.maxRevivalAttempts)

          // For example, with a limit of 3, a record holding 3 revivals disables the button.
          if (it.revivals.size >= maxAttempts) {
            button2View.setEnabled(false)
            button2View.setText("0 attempts left")
            subtitleView.setText("And will not come back.")
          } else {
            subtitleView.setText(reasonCodeToDescriptor[it.reasonCode])
            button2View.setVisibility(View.VISIBLE)
            button2View.setEnabled(true)
            button2View.setText("Please, come back!")
          }
        }, {
          // When the record cannot be observed, the revival button stays usable and a generic
          // subtitle is shown.
          subtitleView.setText("You forgot about her...")
          button2View.setVisibility(View.VISIBLE)
          button2View.setEnabled(true)
          button2View.setText("Please, come back!")
        })

      disposeOnPause(disposable)
    }
  }

  override fun onDestroy() {
    // onCreateView may never have run, and then mediaPlayer was never assigned.
    if (::mediaPlayer.isInitialized) {
      mediaPlayer.release()
    }
    super.onDestroy()
  }

}
