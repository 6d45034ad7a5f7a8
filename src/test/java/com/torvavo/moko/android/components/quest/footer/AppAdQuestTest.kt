package com.torvavo.moko.android.components.quest.footer

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.QuestSheetFragment
import com.torvavo.moko.hostFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppAdQuestTest {

    private var sheet: QuestSheetFragment? = null

    /** The sheet is removed first: its quest subscriptions end only in onPause. */
    @After
    fun tearDown() {
        sheet?.let { it.parentFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        resetAppState()
    }

    /** Job 30: the quests footer holds the sponsored app quest; no ad fills here, so its card stays as inflated. */
    @Test
    fun theQuestsFooterHoldsTheSponsoredAppQuest() {
        signInWith()
        val sheet = hostFragment(QuestSheetFragment()).also { sheet = it }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycle_view)
        list.scrollToPosition(1)
        fun footer() = list.findViewHolderForAdapterPosition(1) as? FooterViewBinder.ViewHolder
        fun ad() = sheet.childFragmentManager.findFragmentById(R.id.app_ad_quest) as? AppAdsQuestFragment
        assertTrue("the ad quest shows in the footer", waitOnMain { ad()?.isResumed == true && ad()!!.view?.parent === footer()?.appAdQuest })

        val card = ad()!!.requireView()
        assertEquals("", card.findViewById<TextView>(R.id.app_title).text.toString())
        assertEquals("Open", card.findViewById<TextView>(R.id.bottom_button).text.toString())
    }
}
