/*
 * Checks the links in MainActivity's navigation drawer and summary footer, plus the transparency
 * page's working-on list. mainActivity() signs in a user whose intro is finished and launches the
 * activity. Drawer items are fired through the menu's performIdentifierAction, and the resulting
 * intents are read from the activity's shadow. The working-on tests seed Firestore tasks, open the
 * list through its nested fragments, and check both the adapter's order and the rows that were
 * actually laid out. Voting reads the likes count back from Firestore.
 */
package com.torvavo.moko.android.components.navigation

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.navigation.transparency.WeAreTransparentFragment
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnClient.WorkingOnItem
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnClient.WorkingOnItemStatus
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnFragment
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnItemsAdapter
import com.torvavo.moko.android.components.summary.SummaryFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.User
import com.torvavo.moko.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The drawer's and the summary footer's links, the transparency page and voting on upcoming work. */
@RunWith(RobolectricTestRunner::class)
class DrawerLinksTest {

    @After
    fun tearDown() = resetAppState()

    private fun mainActivity(): MainActivity {
        // finishedIntro is set to true so the activity starts on the main screen rather than the
        // intro.
        signInWith { User(it).copy(finishedIntro = true) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun drawerItem(activity: MainActivity, id: Int) =
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    /** Opens the transparency page from the drawer and returns the working-on list it hosts. */
    private fun openWorkingOn(): RecyclerView {
        val activity = mainActivity()
        drawerItem(activity, R.id.transparent)
        // The working-on list sits two levels deep: WorkingOnFragment is a child of the
        // transparency page, which fills root_fragment.
        val page = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as WeAreTransparentFragment
        val workingOn = page.childFragmentManager.findFragmentById(R.id.working_on_fragment) as WorkingOnFragment
        return workingOn.requireView().findViewById(R.id.workingOnList)
    }

    /** The rows the list has laid out on the page, top to bottom. */
    private fun shownRows(list: RecyclerView) = (0 until list.childCount)
        .map { list.getChildViewHolder(list.getChildAt(it)) as WorkingOnItemsAdapter.WorkingOnItemViewHolder }
        .filter { it.view.height > 0 }

    /** The feedback, Patreon, Discord and store items and the summary footer's Discord button open their pages. */
    @Test
    fun theDrawerAndTheSummaryFooterOpenTheirLinks() {
        val activity = mainActivity()
        // Drains the intents MainActivity started during setup, so the next reads come from the
        // drawer clicks only.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // Each drawer click is paired with the intent it starts, so the four results keep the
        // order of the ids.
        val opened = listOf(R.id.feedback, R.id.patreounpage, R.id.join_discord, R.id.googlepage).map {
            drawerItem(activity, it)
            shadowOf(activity).nextStartedActivity
        }
        opened.forEach { assertEquals(Intent.ACTION_VIEW, it.action) }
        // The store link is a market URI built from the app's own package name.
        assertEquals(listOf("https://feedback.example/to/form", "https://support.example/page", "https://community.example/invite",
            "market://details?id=${activity.packageName}"), opened.map { it.data.toString() })

        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.summary_menu
        val summary = activity.supportFragmentManager.findFragmentById(R.id.root_fragment) as SummaryFragment
        val cards = summary.requireView().findViewById<LinearLayout>(R.id.container)
        // The summary cards load asynchronously, so the footer's button is awaited for up to 20 s.
        assertTrue("the footer is in", waitOnMain(20000) { cards.findViewById<View>(R.id.join_discord) != null })
        // Drains again so the footer click's intent is the next one read.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        cards.findViewById<View>(R.id.join_discord).performClick()
        val footer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, footer.action)
        assertEquals("https://invite.example/community", footer.data.toString())
    }

    /** The transparency page opens from the drawer and lists the working-on tasks, live first, then by likes. */
    @Test
    fun theTransparencyPageListsTheWorkSorted() {
        val tasks = FirebaseFirestore.getInstance().collection("system/working_on/tasks")
        tasks.document("a").set(WorkingOnItem("a", "Dark mode", status = WorkingOnItemStatus.NEXT, likes = 2))
        tasks.document("b").set(WorkingOnItem("b", "Voice chat", status = WorkingOnItemStatus.LIVE, progress = 100))
        tasks.document("c").set(WorkingOnItem("c", "Pets", status = WorkingOnItemStatus.NEXT, likes = 9))
        tasks.document("d").set(WorkingOnItem("d", "Travel", status = WorkingOnItemStatus.IN_PROGRESS, progress = 40))
        val list = openWorkingOn()
        assertTrue("the rows are shown", waitOnMain(20000) { list.adapter!!.itemCount == 4 && shownRows(list).isNotEmpty() })
        // Expected order: the LIVE task first, then IN_PROGRESS, then the NEXT tasks by likes
        // descending. Pets has 9 likes and Dark mode has 2, so Pets comes before Dark mode.
        val sorted = listOf("Voice chat", "Travel", "Pets", "Dark mode")
        assertEquals(sorted, (list.adapter as WorkingOnItemsAdapter).currentList.map { it.title })
        // Only the first rows are compared, as many as were laid out. Each row's subtitle view
        // holds the task's title.
        assertEquals(sorted.take(shownRows(list).size), shownRows(list).map { it.subtitle.text.toString() })
    }

    /** Rule: a heart on a NEXT item adds one like; a second tap is refused. */
    @Test
    fun aHeartOnANextItemAddsOneLike() {
        FirebaseFirestore.getInstance().document("system/working_on/tasks/c").set(WorkingOnItem("c", "Pets", status = WorkingOnItemStatus.NEXT, likes = 9))
        val list = openWorkingOn()
        // The only seeded task must produce exactly one laid-out row before its heart can be
        // taken.
        assertTrue("the row is shown", waitOnMain(20000) { shownRows(list).size == 1 })
        val heart = shownRows(list).single().lottie

        fun likes(): Long {
            val task = FirebaseFirestore.getInstance().document("system/working_on/tasks/c").get()
            waitOnMain { task.isComplete }
            // Read as Number, then converted to Long, so the check holds whichever integer type
            // the snapshot returns.
            return (task.result!!.get("likes") as Number).toLong()
        }
        heart.performClick()
        assertTrue("one like added", waitOnMain { likes() == 10L })
        // Lets the first vote settle before the second tap, so the refusal is tested against a
        // vote that has already been recorded.
        waitOnMain(300) { false }
        heart.performClick()
        assertEquals("Hey, you already voted! \uD83E\uDD26", ShadowToast.getTextOfLatestToast())
        waitOnMain(300) { false }
        // The count stays at 10 after the refused second tap: 9 seeded plus one like.
        assertEquals(10L, likes())
    }
}
