/*
 * Resets the current user to a starting state when the fragment starts. It also starts deleting
 * the user's inventory and quest queue. Then it commits the reset user and emits ClearUser in the
 * commit callback. The cleared gameOverId is what makes GameOverActivity leave for MainActivity.
 */
package com.torvavo.moko.android.components.gameover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.Report
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.defaultWearableState
import com.torvavo.moko.user.events.ClearUser

class GameOverForgetFragment : ReactiveFragment() {

  /**
   * The cached view is returned by later onCreateView calls, so the layout is inflated only once
   * per fragment instance.
   */
  private var rootView: View? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    if (rootView != null) {
      return rootView!!
    }

    rootView = inflater.inflate(
      R.layout.fragment_game_forget,
      container,
      false
    )

    return rootView
  }

  /**
   * Runs on every start, so coming back to this fragment repeats the analytics event and the
   * reset.
   */
  override fun onStart() {
    super.onStart()
    EventsTracker.logEvent(
      context!!,
      AnalyticsEventType.GAME_OVER_FORGET
    )

    val currentUser = blockingUser
    // copy keeps fields not listed here, such as uid, and resets the listed progress fields.
    val user = currentUser.copy(
      wear_v2 = defaultWearableState,
      level = 1,
      dust = 1,
      exp = 5,
      gameOverId = null,
      character = Character()
    )

    // Both deletions start from the original uid and run without waiting on the commit below.
    GameOverFirestoreClient.clearInventory(currentUser.uid)
    GameOverFirestoreClient.clearQuestQueue(currentUser.uid)

    user.commit {
      Report.userMutationQueue.emit(ClearUser)
    }
  }
}
