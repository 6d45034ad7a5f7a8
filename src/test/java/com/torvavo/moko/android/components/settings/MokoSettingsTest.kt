package com.torvavo.moko.android.components.settings

import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.User
import com.torvavo.moko.signInWith
import com.torvavo.moko.hostFragment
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

/** Job 14: MokoSettingsFragment stores the notification frequency and summon mode; the size bar resizes live and stores on release. */
@RunWith(RobolectricTestRunner::class)
class MokoSettingsTest {

    @After
    fun tearDown() = resetAppState()

    @Test
    fun cardsStorePreferencesAndTheSizeBarResizesMoko() {
        signInWith()
        val settings = hostFragment(MokoSettingsFragment())
        val activity = settings.requireActivity()
        val view = settings.requireView()

        view.findViewById<android.view.View>(R.id.third_card)!!.performClick()
        assertTrue("frequency stored", waitOnMain(8000) {
            Store.currentUser?.preferences?.notificationsFrequency == NotificationsFrequency.UNLIMITED_NOTIFICATIONS })
        val shake = !Store.currentUser!!.preferences.summonByShake
        view.findViewById<android.view.View>(if (shake) R.id.show_moko_card_1 else R.id.show_moko_card_2)!!.performClick()
        assertTrue("summon mode stored", waitOnMain(8000) { Store.currentUser?.preferences?.summonByShake == shake })

        // A drag of the size bar to 70 (size 1.2), as the widget reports it.
        val bar = view.findViewById<SeekBar>(R.id.size_value)!!
        val listener = shadowOf(bar).onSeekBarChangeListener
        bar.progress = 70
        listener.onProgressChanged(bar, 70, true)
        assertTrue("resized live", UnityPlayer.messages().any { it.gameObject == "Girl" && it.method == "Transform" && it.argument.contains("1.2") })
        assertEquals(null, LocalStorage[activity, "mokoSize"])
        listener.onStopTrackingTouch(bar)
        assertEquals(1.2, LocalStorage[activity, "mokoSize"]!!.toDouble(), 0.001)
    }
}
