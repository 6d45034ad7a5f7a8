/*
 * One test opens settings through MainActivity's navigation drawer, reaches the Moko settings
 * child fragment and clicks its cards, then waits for the signed-in user's preferences in Store to
 * change. The size bar is driven through its listener taken from the Robolectric shadow, which
 * shows the difference between the live Unity resize during a drag and the value stored in
 * LocalStorage only on release.
 */
package com.torvavo.moko.android.components.settings

import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.User
import com.torvavo.moko.signInWith
import com.torvavo.moko.resetAppState
import com.torvavo.moko.waitOnMain
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings opened from the drawer; its Moko section stores the notification frequency and summon mode; the size bar resizes live and stores on release. */
@RunWith(RobolectricTestRunner::class)
class MokoSettingsTest {

    @After
    fun tearDown() = resetAppState()

    @Test
    fun cardsStorePreferencesAndTheSizeBarResizesMoko() {
        signInWith { User(it).copy(finishedIntro = true) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the drawer's settings item as a tap would, which puts SettingsFragment in
        // root_fragment.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.settings_menu_item, 0)
        val settings = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as SettingsFragment
        val view = settings.childFragmentManager.findFragmentById(R.id.moko_settings_fragment)!!.requireView()

        val all = view.findViewById<ViewGroup>(R.id.third_card)
        // Checks the card's first child text, so a layout change that moves cards fails here and
        // not at the stored value.
        assertEquals("All notifications", (all.getChildAt(0) as TextView).text.toString())
        all.performClick()
        assertTrue("frequency stored", waitOnMain(8000) {
            Store.currentUser?.preferences?.notificationsFrequency == NotificationsFrequency.UNLIMITED_NOTIFICATIONS })
        view.findViewById<View>(R.id.show_moko_card_2).performClick()
        assertTrue("summon mode stored", waitOnMain(8000) { Store.currentUser?.preferences?.summonByShake == false })

        // A drag of the size bar to 70 (size 1.2), as the widget reports it.
        val bar = view.findViewById<SeekBar>(R.id.size_value)!!
        // SeekBar has no public getter for its listener, so it is read from the shadow.
        val listener = shadowOf(bar).onSeekBarChangeListener
        bar.progress = 70
        // Called directly with fromUser true, so the listener is driven as if a user dragged the
        // bar.
        listener.onProgressChanged(bar, 70, true)
        assertTrue("resized live", UnityPlayer.messages().any { it.gameObject == "Girl" && it.method == "Transform" && it.argument.contains("1.2") })
        // Nothing is stored mid-drag.
        assertEquals(null, LocalStorage[activity, "mokoSize"])
        listener.onStopTrackingTouch(bar)
        // The stored value is parsed back to a double, so it is compared with a small tolerance.
        assertEquals(1.2, LocalStorage[activity, "mokoSize"]!!.toDouble(), 0.001)
    }
}
