/*
 * Robolectric tests for the app's notifications, which arrive by two paths. Push data maps are
 * wrapped in a RemoteMessage and handed to a newly created CloudMessageReceiver. Local reminders
 * come from a NotificationDispatcher that reacts to Firestore writes to the signed-in user's
 * document and quest queue. Assertions read what the shadowed NotificationManager holds under an
 * id, the actions' titles, the Intents saved inside content and action PendingIntents, and the
 * lines queued in the "storable" preferences. Each test signs in first; tearDown unregisters any
 * dispatcher and resets app state.
 */
package com.torvavo.moko.android.service.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.torvavo.moko.Clock
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.quest.Quest
import com.torvavo.moko.android.components.quest.QuestSheetFragment
import com.torvavo.moko.android.components.quest.ResolvedUserQuest
import com.torvavo.moko.android.components.quest.photo.PhotoQuestViewBinder
import com.torvavo.moko.android.components.quest.queue.ExpiringQuest
import com.torvavo.moko.android.service.notifications.quests.QuestNotifications
import com.torvavo.moko.components.character.CharacterAttribute
import com.torvavo.moko.components.character.CharacterType
import com.torvavo.moko.resetAppState
import com.torvavo.moko.signInWith
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.User
import com.torvavo.moko.user.UserPreferences
import com.torvavo.moko.waitOnMain
import com.torvavo.moko.StubServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Pushed messages through CloudMessageReceiver, local reminders through NotificationDispatcher. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The shadow of this manager records every post, so tests can read notifications back by id
     * without a device.
     */
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    @get:Rule val stub = StubServerRule()
    private val server get() = stub.server
    /**
     * Stays null except in the reminders test, which must register one; tearDown unregisters it
     * only when set.
     */
    private var dispatcher: NotificationDispatcher? = null

    @After
    fun tearDown() {
        dispatcher?.unregister()
        resetAppState()
    }

    /**
     * Null when nothing is held under that id. After cancelAll, a non-null result can only come
     * from a new post.
     */
    private fun posted(id: Int): Notification? = shadowOf(manager).getNotification(id)

    /**
     * orEmpty turns a notification without actions into an empty list instead of a null.
     */
    private fun actions(n: Notification) = n.actions.orEmpty().map { it.title.toString() }

    /**
     * With no action title this unwraps the content intent, otherwise the first action with that
     * exact title, throwing if there is none. savedIntent is the Intent Robolectric kept inside
     * the PendingIntent.
     */
    private fun opens(n: Notification, action: String? = null): Intent =
        shadowOf(if (action == null) n.contentIntent else n.actions.first { it.title.toString() == action }.actionIntent).savedIntent


    /**
     * Defaults to an empty string, so a missing key makes the contains checks fail instead of
     * throwing.
     */
    private fun queuedLines() = context.getSharedPreferences("storable", Context.MODE_PRIVATE).getString("scheduledPresentables", "")!!

    /**
     * Each call creates a fresh receiver service. With repeated keys, the last pair wins in mapOf.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(CloudMessageReceiver::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("moko@fcm").setData(mapOf(*data)).build())

    private fun low(type: CharacterType, value: Float) = CharacterAttribute(type, value)

    /** A quest push posts on the quest channel with its two actions, "Open Camera" naming the quest, and queues Moko's line. */
    @Test
    fun aQuestPushPostsItsNotificationWithItsActionsAndQueuesTheLine() {
        signInWith()
        push("title" to "A new quest!", "body" to "Show me a sunset", "channel" to "QUEST_NOTIFICATION", "questId" to "q50", "groupId" to "quests")

        // A push is expected under id 1000.
        val n = posted(1000)!!
        assertEquals("QUEST_NOTIFICATION", n.channelId)
        // Compared as sets, so the order of the two actions does not matter.
        assertEquals(setOf("View Quests", "Open Camera"), actions(n).toSet())
        assertEquals("q50", opens(n, "Open Camera").getStringExtra("questId"))
        assertTrue("the body waits as Moko's line", queuedLines().contains("Show me a sunset"))
    }

    /** Push rules: chat and URL buttons, the group latch, NO_NOTIFICATIONS (nothing posted, line still queued), token storage. */
    @Test
    fun pushesFollowTheirChannelTheGroupLatchAndTheUsersFrequency() {
        signInWith { User(it).copy(preferences = UserPreferences(notificationsFrequency = NotificationsFrequency.NO_NOTIFICATIONS)) }
        push("title" to "Psst", "body" to "Quiet line", "groupId" to "a")
        assertNull("no notifications for NO_NOTIFICATIONS", posted(1000))
        assertTrue(queuedLines().contains("Quiet line"))
        // Clears app state so the next phase signs in again with default preferences.
        resetAppState()

        signInWith()
        push("title" to "Hi", "body" to "Chat with me", "channel" to "CHAT_NOTIFICATIONS", "groupId" to "chat")
        assertEquals("CHAT_NOTIFICATIONS", posted(1000)!!.channelId)
        // With no "intent" key, a chat-channel push opens with INTENT_OPEN_CHAT.
        assertEquals("INTENT_OPEN_CHAT", opens(posted(1000)!!).action)

        push("title" to "News", "body" to "Read this", "channel" to "OTHER", "groupId" to "news", "intent" to "INTENT_ACTION_OPEN_SUMMARY",
            "actionLabel" to "Read", "actionUrl" to "https://news.example/moko")
        val news = posted(1000)!!
        // The unknown channel "OTHER" is not kept; the post lands on
        // IMPORTANT_ALERTS_NOTIFICATION.
        assertEquals("IMPORTANT_ALERTS_NOTIFICATION", news.channelId)
        assertEquals("INTENT_ACTION_OPEN_SUMMARY", opens(news).action)
        assertEquals(listOf("Read"), actions(news))
        // actionUrl becomes the data of the labelled action's intent.
        assertEquals("https://news.example/moko", opens(news, "Read").dataString)

        // Empties the shadow so a null below means no new post rather than a leftover.
        manager.cancelAll()
        push("title" to "News again", "body" to "Read that", "groupId" to "news")
        assertNull("the news group is latched", posted(1000))
    }

    /** In the dispatcher MainService registers, 0.1 counts as low, the stats group latches, a full silo posts its notice, an expiring photo quest its reminder. */
    @Test
    fun remindersForTheBoundaryTraitTheLatchAFullSiloAndAnExpiringQuest() {
        // A silo count of 10 and happiness of 0.1 each call for a notice.
        val uid = signInWith { User(it).copy(dustCilo = 10, character = User(it).character.copy(happiness = low(CharacterType.HAPPINESS, 0.1f))) }
        dispatcher = NotificationDispatcher(context).apply { register() }

        // Polls on the main looper until both ids are present.
        assertTrue("low happiness and silo notices", waitOnMain { posted(1001) != null && posted(1002) != null })
        assertEquals("INTENT_ACTION_OPEN_SUMMARY", opens(posted(1002)!!).action)

        manager.cancelAll()
        val db = FirebaseFirestore.getInstance()
        // Hunger of 0.02 is another low trait and the silo is still 10, so only the latches can
        // keep these from posting again.
        db.collection("users").document(uid).set(User(uid).copy(dustCilo = 10,
            character = User(uid).character.copy(hungriness = low(CharacterType.FOOD, 0.02f))))
        // The condition is never true, so this just waits the full 1000 ms for the listeners to
        // deliver the write.
        waitOnMain(1000) { false }
        assertNull("the stats group is latched", posted(1001))
        assertNull("the silo notice is latched", posted(1002))

        val expires = Clock.now().plusDays(1).toDate()
        db.collection("en_quests").document("q51").set(Quest("q51", "Show me a sunset", expiration = expires, answers = listOf("sunset")))
        // Both the quest document and its queue entry are written; the entry is keyed by objectId.
        db.collection("users/$uid/quest_queue").document("q51").set(ExpiringQuest(questId = "q51", objectId = "q51", expiration = expires))
        // After cancelAll, id 1002 now carries the quest reminder instead of the silo notice.
        assertTrue("the quest reminder", waitOnMain { posted(1002) != null })
        val reminder = posted(1002)!!
        assertEquals("Show me a sunset", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Open Camera"), actions(reminder))
        // The "quest" extra only has to contain the quest id, not equal it.
        assertTrue(opens(reminder, "Open Camera").getStringExtra("quest")!!.contains("q51"))
    }

    /** The titles of the quest cards within the shown list's bounds. */
    private fun shownQuests(list: RecyclerView) = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        .filterIsInstance<PhotoQuestViewBinder.ViewHolder>().filter { list.isShown && it.view.bottom > 0 && it.view.top < list.height }
        .map { it.binding.title.text.toString() }

    /** A tap on a quest's expiry reminder while the summary shows opens the quests tab at that quest. */
    @Test
    fun aQuestReminderOpensTheQuestsTabAtItsQuest() {
        val expires = Clock.now().plusDays(1).toDate()
        // Quest ids q1..q8 differ from objectIds e1..e8, so queue documents are keyed by the
        // latter.
        val queue = (1..8).map { ResolvedUserQuest(Quest("q$it", "Show me thing $it", expiration = expires, answers = listOf("thing")),
            ExpiringQuest(questId = "q$it", objectId = "e$it", expiration = expires)) }
        val db = FirebaseFirestore.getInstance()
        queue.forEach { db.collection("en_quests").document(it.quest.id).set(it.quest) }
        // The first lambda seeds the queue for the new uid; the second builds the user with
        // finishedIntro set.
        signInWith({ uid -> queue.forEach { db.collection("users/$uid/quest_queue").document(it.userExpiringQuest.objectId).set(it.userExpiringQuest) } }) {
            User(it).copy(finishedIntro = true)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycle_view)
        // The list holds two rows beside the quests: 8 + 2 = 10 items. The test waits up to 8000
        // ms.
        assertTrue("the quests are listed", waitOnMain(8000) { list.adapter!!.itemCount == queue.size + 2 && "Show me thing 1" in shownQuests(list) })
        // The eighth quest starts off screen, so seeing it later proves the reminder scrolled the
        // list.
        assertFalse("the last quest is off screen", "Show me thing 8" in shownQuests(list))
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.summary_menu
        // Waiting for the list to leave the window confirms the summary replaced the quests.
        assertTrue("the summary took the quests' place", waitOnMain { !list.isAttachedToWindow })

        // Delivers the last quest's (q8) reminder content intent to the running activity as a new
        // intent.
        controller.newIntent(opens(QuestNotifications(context, queue.last()).notification))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.root_fragment) is QuestSheetFragment)
        assertTrue("the reminder's quest is on screen", waitOnMain { "Show me thing 8" in shownQuests(list) })
    }
}
