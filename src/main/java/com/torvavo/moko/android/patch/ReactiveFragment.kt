/*
 * A base fragment that ties Rx subscriptions to the lifecycle. Disposables added through the pause
 * helpers are disposed on every onPause, and those added through the destroy helpers on onDestroy.
 * clear() leaves each CompositeDisposable usable, so subscriptions made on a later resume can
 * still be added. Each resume also reports the class's simple name as the current analytics
 * screen.
 */
package com.torvavo.moko.android.patch

import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.Switch

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class ReactiveFragment : Fragment() {

  val handler = Handler();

  private val pauseDisposable = CompositeDisposable();
  private val destroyDisposable = CompositeDisposable();

  /**
   * Registered in pauseDisposable, whose clear() runs on every onPause, before super.
   */
  fun Disposable.disposeOnPause() {
    pauseDisposable.add(this);
  }

  fun Disposable.disposeOnDestroy() {
    destroyDisposable.add(this);
  }

  // Plain forms of the two above; their own JVM names keep them apart from the extensions.
  @JvmName("disposeOnPauseOf")
  fun disposeOnPause(d: Disposable) = d.disposeOnPause()

  @JvmName("disposeOnDestroyOf")
  fun disposeOnDestroy(d: Disposable) = d.disposeOnDestroy()

  override fun onDestroy() {
    destroyDisposable.clear()
    super.onDestroy()
  }

  override fun onPause() {
    pauseDisposable.clear();
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, javaClass.simpleName, javaClass.simpleName);
  }

  /**
   * When the switch is off, the root view is set to GONE, so it takes no layout space. Before a
   * view exists, getView() is null and nothing changes.
   */
  fun withSwitch(switch: Switch) {
    if (switch.get) {
      this.getView()?.visibility = View.VISIBLE;
    } else {
      this.getView()?.visibility = View.GONE;
    }
  }
}
