/*
 * Tests the quests tab. openSheet stores the cat quest and the given queue in Firestore, signs in,
 * hosts QuestSheetFragment, and waits until the list shows the header, each queued card and the
 * footer. Completion tests feed progress from outside: StepsStream for steps,
 * ShadowUsageStatsManager events for app time, and ShadowFusedLocationProviderClient for position.
 * Each completion test then clicks the card's button and checks through Firestore and
 * Store.currentUser that the quest moved to quest_completed and paid its rewards. The rows helper
 * forces a layout, so view holders exist for every adapter position.
 */
package com.torvavo.moko.android.components.quest

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.torvavo.moko.R
import com.torvavo.moko.StepsStream
import com.torvavo.moko.ShadowFusedLocationProviderClient
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.quest.app.AppQuestViewBinder
import com.torvavo.moko.android.components.quest.footer.AppAdsQuestFragment
import com.torvavo.moko.android.components.quest.footer.FooterViewBinder
import com.torvavo.moko.android.components.quest.geo.GeoQuestViewBinder
import com.torvavo.moko.android.components.quest.header.HeaderViewBinder
import com.torvavo.moko.android.components.quest.photo.CameraQuestActivity
import com.torvavo.moko.android.components.quest.photo.PhotoQuestViewBinder
import com.torvavo.moko.android.components.quest.queue.AppQuest
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.components.quest.queue.GeoQuest
import com.torvavo.moko.android.components.quest.queue.QuestTask
import com.torvavo.moko.android.components.quest.queue.SportsQuest
import com.torvavo.moko.android.components.quest.sports.SportsQuestViewBinder
import com.torvavo.moko.android.service.location.Location
import com.torvavo.moko.components.appusage.AppPackage
import com.torvavo.moko.extension.toObject
import com.torvavo.moko.hostFragment
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.userQuestsUpdates
import com.torvavo.moko.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class QuestSheetTest {

    /**
     * 86,400,000 ms is 24 hours, so no quest expires while a test runs.
     */
    private val tomorrow = Date(System.currentTimeMillis() + 86_400_000)
    /**
     * The two rewards make two reward tabs on the photo card.
     */
    private val cat = Quest("q-cat", "Show me a cat", expiration = tomorrow, answers = listOf("cat"),
        rewards = listOf(QuestReward(10, 1), QuestReward(5, 0)))
    private lateinit var uid: String
    private var sheet: QuestSheetFragment? = null

    /** The sheet is removed first: its quest subscriptions end only in onPause. */
    @After
    fun tearDown() {
        // commitNowAllowingStateLoss removes the fragment synchronously, even after its state has
        // been saved, so the subscriptions end before the app state is reset.
        sheet?.let { it.parentFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        resetAppState()
    }

    /** Signs in on a device with a step counter, stores en_quests and the user's quest_queue, and opens the quests tab. */
    private fun openSheet(vararg queue: QuestTask): RecyclerView {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true)
        FirebaseFirestore.getInstance().collection("en_quests").document(cat.id).set(cat)
        // Each queued task is written under users/<id>/quest_queue/<objectId>, so the sheet finds
        // it when it loads.
        uid = signInWith({ id -> queue.forEach { FirebaseFirestore.getInstance().document("users/$id/quest_queue/${it.objectId}").set(it) } })
        val list = hostFragment(QuestSheetFragment()).also { sheet = it }.requireView().findViewById<RecyclerView>(R.id.recycle_view)
        // Two more rows than queued quests: the header and the footer. For example, four queued
        // quests give six rows.
        assertTrue("the queue's quests are listed", waitOnMain(8000) { rows(list).size == queue.size + 2 })
        return list
    }

    private fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        // Measuring and laying out the list at 1080×9000 px lets it bind every row.
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, and
        // mapNotNull drops those.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 9000)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
    }

    /**
     * first() throws NoSuchElementException when no row has a holder of type H.
     */
    private inline fun <reified H> card(list: RecyclerView): H = rows(list).filterIsInstance<H>().first()

    private fun document(path: String): DocumentSnapshot {
        val task = FirebaseFirestore.getInstance().document(path).get()
        waitOnMain { task.isComplete }
        return task.result!!
    }

    private fun collection(path: String): QuerySnapshot {
        val task = FirebaseFirestore.getInstance().collection(path).get()
        waitOnMain { task.isComplete }
        return task.result!!
    }

    /** The quest moved from the queue to quest_completed, and its rewards reached the user. */
    private fun assertCompletedAndRewarded(objectId: String) {
        assertTrue("moved to quest_completed", waitOnMain { collection("users/$uid/quest_completed").documents.size == 1 })
        assertFalse(document("users/$uid/quest_queue/$objectId").exists())
        // Either a gain in exp or a level above 1 counts as rewarded, so the check holds whether
        // or not the reward crossed a level.
        assertTrue("rewards collected", waitOnMain { Store.currentUser!!.let { it.exp > 0 || it.level > 1 } })
    }

    /** The quests tab lists each queued quest on its own card between the header and the footer's countdown. */
    @Test
    fun theQuestsTabShowsEachQueuedQuestOnItsCard() {
        val list = openSheet(
            ExpiringQuest(questId = cat.id, objectId = "e1", expiration = tomorrow),
            GeoQuest(GeoQuest.GeoQuestPlace(name = "Old Town"), objectId = "g1", expiration = tomorrow),
            AppQuest(title = "Watch with me", packages = listOf(AppPackage.youtube), objectId = "a1", expiration = tomorrow),
            SportsQuest(objectId = "s1", expiration = tomorrow))
        val rows = rows(list)
        assertTrue(rows.first() is HeaderViewBinder.ViewHolder)
        assertTrue(rows.last() is FooterViewBinder.ViewHolder)

        val photo = card<PhotoQuestViewBinder.ViewHolder>(list)
        assertEquals("Show me a cat", photo.binding.title.text.toString())
        assertEquals(View.VISIBLE, photo.view.visibility)
        assertEquals("one tab per reward", 2, photo.rewardsAdapter.itemCount)
        assertTrue(card<GeoQuestViewBinder.ViewHolder>(list).title.text.contains("Old Town"))
        val app = card<AppQuestViewBinder.ViewHolder>(list)
        assertEquals("Watch with me", app.title.text.toString())
        // No duration is passed to this AppQuest, so the 30 minutes shown come from its defaults.
        assertEquals("30 min\nremaining", app.remainingText.text.toString())
        // The app card's holder is excluded by type so that only the sports card is picked.
        val sports = rows.filter { it is SportsQuestViewBinder.ViewHolder && it !is AppQuestViewBinder.ViewHolder }
            .single() as SportsQuestViewBinder.ViewHolder
        assertEquals("START EXERCISE", sports.buttomButtonView.text.toString())
        val footer = rows.last() as FooterViewBinder.ViewHolder
        assertEquals("More quests coming in", footer.comingQuestTitleView.text.toString())

        photo.binding.rightButton.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CameraQuestActivity::class.java.name, opened.component!!.className)
        // The started activity gets the quest as a serialized string under "quest". Turning it
        // back into a ResolvedUserQuest shows it is the queued e1 entry.
        assertEquals("e1", opened.getStringExtra("quest")!!.toObject(ResolvedUserQuest::class.java).userExpiringQuest.objectId)
    }

    /** The footer holds the sponsored app quest; a new footer (an empty list rebinds them all) gets the same one, and one ad is asked for. */
    @Test
    fun theQuestsFooterHoldsOneSponsoredAppQuest() {
        val list = openSheet()
        fun ads() = sheet!!.childFragmentManager.fragments.filterIsInstance<AppAdsQuestFragment>()
        fun footer() = card<FooterViewBinder.ViewHolder>(list)
        assertTrue("the ad quest shows in the footer", waitOnMain { ads().singleOrNull()?.isResumed == true && ads().single().view?.parent === footer().appAdQuest })

        val first = footer()
        // An empty emission rebinds every row, which creates a new footer holder for the ad
        // fragment to move into.
        userQuestsUpdates.emit(emptyList())
        assertTrue("it moves to the new footer", waitOnMain { footer() !== first && ads().single().view?.parent === footer().appAdQuest })
        // The log line is counted to prove that moving to the new footer did not ask for a second
        // ad.
        assertEquals("one ad request", 1, ShadowLog.getLogsForTag("Ads").count { it.msg == "This request is sent from a test device." })
    }

    /** Starting a sports quest stores since; steps past the target complete it, and collecting moves it to quest_completed and rewards. */
    @Test
    fun stepsPastTheTargetCompleteASportsQuest() {
        val list = openSheet(SportsQuest(objectId = "s-walk", stepsTarget = 100, expiration = tomorrow))
        // Steps counted before the start: 5000 becomes the baseline for the quest.
        StepsStream.emit(5000)
        card<SportsQuestViewBinder.ViewHolder>(list).buttomButtonView.performClick()
        assertTrue("since is stored", waitOnMain { document("users/$uid/quest_queue/s-walk").get("since") != null })

        StepsStream.emit(5040)
        // 5040 minus the 5000 baseline is 40 steps, leaving 100 − 40 = 60.
        assertTrue(waitOnMain { card<SportsQuestViewBinder.ViewHolder>(list).remainingText.text.toString() == "60 steps\nremaining" })
        StepsStream.emit(5100)
        // 5100 reaches the 100-step target exactly, so the button switches to collecting.
        assertTrue(waitOnMain { card<SportsQuestViewBinder.ViewHolder>(list).buttomButtonView.text.toString() == "COLLECT REWARDS" })

        card<SportsQuestViewBinder.ViewHolder>(list).buttomButtonView.performClick()
        assertCompletedAndRewarded("s-walk")
    }

    /** Time spent in the quest's app since it started completes the app quest through AppQuestClient. */
    @Test
    fun timeInTheQuestsAppCompletesAnAppQuest() {
        val usage = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        val now = System.currentTimeMillis()
        // The app was in the foreground from 40 minutes ago until 5 minutes ago, which is 35
        // minutes. That is more than the 30 minutes the app card shows.
        listOf(now - 40 * 60_000L to UsageEvents.Event.MOVE_TO_FOREGROUND, now - 5 * 60_000L to UsageEvents.Event.MOVE_TO_BACKGROUND).forEach { (at, type) ->
            usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(AppPackage.youtube.packageName).setTimeStamp(at).setEventType(type).build())
        }
        val list = openSheet(AppQuest(title = "Watch with me", packages = listOf(AppPackage.youtube), objectId = "a-yt", expiration = tomorrow))
        assertTrue(waitOnMain { card<AppQuestViewBinder.ViewHolder>(list).buttomButtonView.text.toString() == "COLLECT REWARDS" })

        card<AppQuestViewBinder.ViewHolder>(list).buttomButtonView.performClick()
        assertCompletedAndRewarded("a-yt")
    }

    /** "I am here!" 1.1 or 1.7 km from the place says how far it is; within 200 m it completes the geo quest and rewards. */
    @Test
    @Config(shadows = [ShadowFusedLocationProviderClient::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun iAmHereWithin200MetresCompletesAGeoQuest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = openSheet(GeoQuest(GeoQuest.GeoQuestPlace(name = "Old Town", location = Location(52.52, 13.40)), objectId = "g-town", expiration = tomorrow))
        // 0.01° of latitude is about 1.11 km, so the first try is too far.
        ShadowFusedLocationProviderClient.at(52.53, 13.40)
        card<GeoQuestViewBinder.ViewHolder>(list).confirmView.performClick()
        assertTrue(waitOnMain { ShadowToast.getTextOfLatestToast() == "We are quite far from Old Town..." })
        assertTrue("still queued", document("users/$uid/quest_queue/g-town").exists())
        // Reset so the second wait sees a new toast, not the first one's text.
        ShadowToast.reset()
        // 0.0153° of latitude is about 1.70 km, so this try is still too far.
        ShadowFusedLocationProviderClient.at(52.5353, 13.40) // 1.7 km
        card<GeoQuestViewBinder.ViewHolder>(list).confirmView.performClick()
        assertTrue(waitOnMain { ShadowToast.getTextOfLatestToast() == "We are quite far from Old Town..." })

        // 0.0005° of latitude is about 56 m, inside the 200 m needed to complete the quest.
        ShadowFusedLocationProviderClient.at(52.5205, 13.40)
        card<GeoQuestViewBinder.ViewHolder>(list).confirmView.performClick()
        assertCompletedAndRewarded("g-town")
    }
}
