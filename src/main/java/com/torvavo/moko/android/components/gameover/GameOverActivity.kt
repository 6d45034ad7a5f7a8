/*
 * Runs the game-over flow. Fragments push GameOverEvent values into one shared PublishSubject, and
 * the activity turns each event into a fragment swap. While resumed, it also watches user updates.
 * Once the user has no gameOverId, it closes and starts MainActivity. Both subscriptions are made
 * in onResume and cleared in onPause. A PublishSubject keeps no history, so events sent while
 * paused are lost.
 */
package com.torvavo.moko.android.components.gameover

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.content.Context

import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.user.User
import com.torvavo.moko.userUpdates

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class GameOverActivity : AppCompatActivity() {
  /**
   * Single channel shared by every fragment that holds eventDispatcher. The activity is its only
   * subscriber.
   */
  private val subject : PublishSubject<GameOverEvent> = PublishSubject.create()
  private val disposables = CompositeDisposable()

  /**
   * These fragment instances are wired when the activity is constructed. Fragments restored after
   * recreation are new objects and are wired by the pre-attach callback in onCreate instead.
   */
  private val front = GameOverFrontFragment().apply {
    eventDispatcher = subject
  }

  private val revivalFragment = GameOverRevivalFragment().apply {
    eventDispatcher = subject
  }

  private val revivalFragmentResult = GameOverRevivalResultFragment().apply {
    eventDispatcher = subject
  }

  /**
   * Must run on every resume, because onPause clears this subscription along with the rest.
   */
  private fun listenToUserChanges() {
    userUpdates.invoke { user: User ->
      if (user.gameOverId == null) {
        finish()
        startActivity(Intent(
          this,
          MainActivity::class.java
        ))
      }
    }.addTo(disposables)
  }

  /**
   * Routes each event to a screen. For SentimentReady, the same bundle with message and sentiment
   * is sent to analytics and also becomes the result fragment's arguments.
   */
  private fun onGameOverEvent(event: GameOverEvent) {
    Log.d("onGameOverEvent", "[onGameOverEvent] $event")
    if (event is RevivalRequest) {
      openFragment(revivalFragment)
    } else if (event is SentimentReady) {
      val bundle = Bundle()
      bundle.putString("message", event.message)
      bundle.putDouble("sentiment", event.sentiment)
      EventsTracker.logEvent(
        this,
        AnalyticsEventType.GAME_OVER_REVIVAL_ATTEMPT,
        bundle
      )
      openFragment(revivalFragmentResult, bundle)
    } else if (event is ForgetMokoRequest) {
      // A new forget fragment is built for each request, and it is not given the event subject.
      openFragment(GameOverForgetFragment())
    }
  }

  /**
   * The default Bundle.EMPTY leaves the fragment with empty arguments. Every swap is pushed onto
   * the back stack, which onBackPressed counts on.
   */
  private fun openFragment(fragment: Fragment, bundle: Bundle = Bundle.EMPTY) {
    val transaction = supportFragmentManager.beginTransaction()
    fragment.arguments = bundle
    transaction.replace(R.id.game_over_root, fragment)
    transaction.addToBackStack(null)
    transaction.commit()
  }

  override fun onBackPressed() {
    // The first back stack entry is the front fragment; never pop past it.
    if (supportFragmentManager.backStackEntryCount > 1) {
      supportFragmentManager.popBackStack()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Registered before super.onCreate so the callback already exists when super restores saved
    // fragments. That lets restored fragments get the subject before they attach.
    supportFragmentManager.registerFragmentLifecycleCallbacks(
      object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
          when (f) {
            is GameOverFrontFragment -> f.eventDispatcher = subject
            is GameOverRevivalFragment -> f.eventDispatcher = subject
            is GameOverRevivalResultFragment -> f.eventDispatcher = subject
          }
        }
      },
      false
    )
    super.onCreate(savedInstanceState)
    setContentView(R.layout.layout_game_over)
    findViewById<ProgressBar>(R.id.loadingBar).visibility = View.INVISIBLE
    // On recreation the FragmentManager restores the back stack itself. Opening the front fragment
    // again would stack a duplicate.
    if (savedInstanceState == null) {
      openFragment(front)
    }
  }

  override fun onPause() {
    // clear rather than dispose keeps the container usable, so onResume can add new subscriptions
    // to it.
    disposables.clear()
    super.onPause()
  }

  override fun onResume() {
    listenToUserChanges()
    subject.subscribe { e ->
      onGameOverEvent(e)
    }.addTo(disposables)
    super.onResume()
  }
}
