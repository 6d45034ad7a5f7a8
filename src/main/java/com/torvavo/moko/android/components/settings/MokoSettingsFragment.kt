/*
 * Builds the assistant settings section, where the user picks a notification frequency from three
 * cards, a summon mode from two cards, and a size from a seek bar. Tapping a card emits
 * UpdateUserPreferences on Command.userMutationQueue, but only when the value changes, and raises
 * the chosen card to elevation 8 while lowering the rest to 0. onCreateView inflates the view
 * once, caches it, wires every listener, then reads the user to highlight the stored choices. The
 * seek bar maps progress 0..100 onto sizes 0.5..1.5.
 */
package com.torvavo.moko.android.components.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.cardview.widget.CardView
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.android.service.MokoController
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.NotificationsFrequency.NO_NOTIFICATIONS
import com.torvavo.moko.user.NotificationsFrequency.SOME_NOTIFICATIONS
import com.torvavo.moko.user.NotificationsFrequency.UNLIMITED_NOTIFICATIONS
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.getUser

class MokoSettingsFragment : ReactiveFragment() {

    /**
     * Cached after the first inflate so later onCreateView calls return the same view with its
     * listeners and card references intact.
     */
    private var rootView: View? = null

    private lateinit var firstCard: CardView
    private lateinit var secondCard: CardView
    private lateinit var thirdCard: CardView

    private lateinit var summonShakeCard: CardView
    private lateinit var summonClickCard: CardView

    private var sizeSeekbar: SeekBar? = null

    /**
     * Emits a mutation only when the frequency differs from the stored one, so re-applying the
     * current value only refreshes the highlight. Needs onCreateView to have run first, because
     * the lateinit cards are touched here.
     */
    fun setActive(notificationsFrequency: NotificationsFrequency) {
        getUser {
            if (it.preferences.notificationsFrequency != notificationsFrequency) {
                Command.userMutationQueue.emit(UpdateUserPreferences(it.preferences.copy(notificationsFrequency = notificationsFrequency)))
            }
        }

        // Lowering every card first leaves exactly one raised card after the when below.
        arrayOf(firstCard, secondCard, thirdCard).map { it.cardElevation = 0f }

        when (notificationsFrequency) {
            NO_NOTIFICATIONS -> firstCard
            SOME_NOTIFICATIONS -> secondCard
            UNLIMITED_NOTIFICATIONS -> thirdCard
        }.also {
            it.cardElevation = 8f
        }
    }

    private fun setSummonShake(summonByShake: Boolean) {
        getUser {
            if (it.preferences.summonByShake != summonByShake) {
                Command.userMutationQueue.emit(UpdateUserPreferences(it.preferences.copy(summonByShake = summonByShake)))
            }
        }

        arrayOf(summonShakeCard, summonClickCard).map { it.cardElevation = 0f }

        when (summonByShake) {
            true -> summonShakeCard
            false -> summonClickCard
        }.also {
            it.cardElevation = 8f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A cached view skips all setup, including the getUser refresh at the end.
        if (rootView != null) return rootView

        val view = inflater.inflate(R.layout.settings_layout_moko_section, container, false)

        firstCard = view.findViewById<CardView>(R.id.first_card).apply {
            setOnClickListener {
                setActive(NO_NOTIFICATIONS)
            }
        }

        secondCard = view.findViewById<CardView>(R.id.second_card).apply {
            setOnClickListener {
                setActive(SOME_NOTIFICATIONS)
            }
        }

        thirdCard = view.findViewById<CardView>(R.id.third_card).apply {
            setOnClickListener {
                setActive(UNLIMITED_NOTIFICATIONS)
            }
        }

        sizeSeekbar = view.findViewById<SeekBar>(R.id.size_value).apply {
            incrementProgressBy(1)
            max = 100
            // Inverse of the listener's mapping: a stored size of 1.2 gives (1.2 - 1 + 0.5) * 100
            // = 70. toInt truncates, so a round-off like 69.99 becomes 69.
            progress = ((MokoController.getSizeFromStorage(context) - 1 + 0.5) * 100).toInt()
            // The listener is attached after progress is set, so the initial value triggers no
            // size change.
            setOnSeekBarChangeListener(onMokoSizeChanged)
        }

        summonShakeCard = view.findViewById<CardView>(R.id.show_moko_card_1).apply {
            setOnClickListener {
                setSummonShake(true)
            }
        }

        summonClickCard = view.findViewById<CardView>(R.id.show_moko_card_2).apply {
            setOnClickListener {
                setSummonShake(false)
            }
        }

        rootView = view

        // Runs after the cards exist; the stored values match, so the equality checks normally
        // emit nothing and only the highlights update.
        getUser {
            setActive(it.preferences.notificationsFrequency)
            setSummonShake(it.preferences.summonByShake)
        }

        return rootView
    }

    /**
     * Converts progress p to size p / 100 - 0.5 + 1, so 0 → 0.5, 50 → 1.0 and 70 → 1.2.
     */
    private val onMokoSizeChanged = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
        // On release, the final size goes through the context-taking setSize overload with true.
        // During the drag, only the single-argument call is made.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            seekBar?.let {
                MokoController.setSize(seekBar.context, (seekBar.progress.toDouble() / 100 - 0.5) + 1, true)
            }
        }

        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            // The fromUser check ignores progress changes made from code.
            if (fromUser) {
                MokoController.setSize((progress.toDouble() / 100 - 0.5) + 1)
            }
        }
    }
}
