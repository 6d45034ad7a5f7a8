/*
 * Renders MainActivity for a signed-in user whose fixture character has happiness and hunger at
 * 0.5. The first test selects the summary tab. It checks the card count, the level, the 14-point
 * history chart and its weekly change, the trait rows and the interest rows. The second test
 * watches the header fragment while XP and happiness mutation events go onto
 * Command.userMutationQueue. It checks that the header labels follow the values stored in Store.
 * Both tests poll with waitOnMain because the views fill in asynchronously.
 */
package com.torvavo.moko.android.components.summary

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.robinhood.spark.SparkView
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.components.character.Character
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.report.UserHistoricalState
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.CharacterMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent
import com.torvavo.moko.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/** The summary tab's cards and the header's level, XP and trait bars. */
@RunWith(RobolectricTestRunner::class)
class SummaryTest {

    /**
     * Every test user gets this character, so happiness starts at exactly 0.5, which the header
     * test's "> 0.5" check relies on.
     */
    private val character = Character(happiness = CharacterAttribute(CharacterType.HAPPINESS, 0.5f), hungriness = CharacterAttribute(CharacterType.FOOD, 0.5f))

    @After
    fun tearDown() = resetAppState()

    /**
     * Whatever the builder returns, finishedIntro and the fixture character are overridden before
     * sign-in, and setup() runs the activity through create, start and resume.
     */
    private fun mainActivity(user: (String) -> User): MainActivity {
        signInWith { user(it).copy(finishedIntro = true, character = character) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The summary tab shows the primary, finance (with the history chart and its 7-day change), character and favourites cards. */
    @Test
    fun theSummaryTabShowsItsCardsFromTheUserAndItsHistory() {
        // The builder runs with the new uid, so history documents can be written under
        // stats/<uid>/user before the user document is returned.
        val activity = mainActivity { uid ->
            val history = FirebaseFirestore.getInstance().collection("stats/$uid/user")
            (1..13).forEach { day -> history.document("d$day").set(UserHistoricalState(uid, dust = 10, timestamp = Date(System.currentTimeMillis() - day * 86_400_000L))) }
            User(uid).copy(level = 3, exp = 40, dust = 20)
        }
        // Selecting the menu item is what puts SummaryFragment into root_fragment; the cast fails
        // if another fragment is there.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.summary_menu
        val summary = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as SummaryFragment
        val cards = summary.requireView().findViewById<LinearLayout>(R.id.container)
        assertTrue("five cards and the version line", waitOnMain(20000) { cards.childCount == 6 })

        assertEquals("3", cards.findViewById<TextView>(R.id.level_value).text.toString())
        val chart = cards.findViewById<SparkView>(R.id.coins_chart)
        assertTrue("13 stored days and today", waitOnMain { chart.adapter?.count == 14 })
        // Today's 20 and days 1–6 sum to 80; days 7–13 sum to 70; (80 − 70) / 70 ≈ 14.29%.
        assertTrue("last 7 against the 7 before", waitOnMain { cards.findViewById<TextView>(R.id.coin_balance_change).text.toString() == "14.29%" })
        assertTrue("five trait rows", waitOnMain { cards.findViewById<LinearLayout>(R.id.personality_container).childCount == 5 })
        // The expected count comes from Store rather than a constant, because the interests are
        // whatever the stored user holds.
        val interests = Store.currentUser!!.interests.count { it.pinned || it.revealed }
        assertTrue("one row per pinned or revealed interest", waitOnMain { cards.findViewById<LinearLayout>(R.id.interests_container).childCount == interests })
    }

    /** The header (StatsFragment) shows the level and follows XP and trait mutation events (the trait's value label; see the report on the bars' max). */
    @Test
    fun theHeaderFollowsMutationEvents() {
        val activity = mainActivity { User(it).copy(level = 2, exp = 5) }
        val header = activity.findViewById<View>(R.id.fragment)
        // Each poll moves the main looper's clock 400 ms on, so delayed or animated label updates
        // get to run.
        val idle = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) }
        assertTrue(waitOnMain { idle(); header.findViewById<TextView>(R.id.lvl).text.toString() == "Level 2" })

        // Adds 3 XP and 0.1 happiness; the check below only asks that the stored XP rose past 5
        // and that the header label matches it.
        Command.userMutationQueue.emit(ExperiencePointsMutationEvent(3))
        Command.userMutationQueue.emit(CharacterMutationEvent(CharacterType.HAPPINESS, 0.1))
        assertTrue("XP shown and counted", waitOnMain(20000) {
            idle()
            val exp = Store.currentUser!!.exp
            header.findViewById<TextView>(R.id.mutate_exp_view).text.toString() == "+3 EXP" &&
                exp > 5 && header.findViewById<TextView>(R.id.exp).text.toString() == "$exp EXP"
        })
        // Read after the XP check passes; with the 0.1 step, 0.6 would need a label reading "60%",
        // because toInt truncates.
        val happiness = Store.currentUser!!.character.happiness.value
        assertTrue("the happiness value follows", happiness > 0.5f && waitOnMain {
            idle()
            // Each trait row has its own character_value view, so all of them are searched rather
            // than only the first match.
            header.viewsWithId(R.id.character_value).any { (it as TextView).text.toString() == "${(happiness * 100).toInt()}%" }
        })
    }

    /**
     * Walks the tree depth-first from this view and collects every view whose id matches, unlike
     * findViewById, which returns only the first.
     */
    private fun View.viewsWithId(id: Int): List<View> {
        val found = mutableListOf<View>()
        fun walk(view: View) {
            if (view.id == id) found += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(this)
        return found
    }
}
