package com.torvavo.moko.android.patch

import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.Switch

import g.d.c0.a
import g.d.c0.b_2

abstract class ReactiveFragment : Fragment() {

  val handler = Handler();

  private val pauseDisposable = a();
  private val destroyDisposable = a();

  /**
   * Registered in pauseDisposable, whose a() runs on every onPause, before super.
   */
  fun b_2.disposeOnPause() {
    pauseDisposable.b(this);
  }

  fun b_2.disposeOnDestroy() {
    destroyDisposable.b(this);
  }

  override fun onDestroy() {
    destroyDisposable.a()
    super.onDestroy()
  }

  override fun onPause() {
    pauseDisposable.a();
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // The !! throws if the fragment is detached. onResume only runs while attached.
    FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, javaClass.simpleName, javaClass.simpleName);
  }

  fun withSwitch(switch: Switch) {
    if (switch.get) {
      // getView() is null outside the view's lifetime, and then this does nothing.
      this.getView()?.visibility = View.VISIBLE;
    } else {
      this.getView()?.visibility = View.GONE;
    }
  }
}
