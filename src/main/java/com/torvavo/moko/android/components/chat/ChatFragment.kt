/*
 * Runs the chat screen: it listens for chat messages from four hours before the fragment was
 * created, shows them through ChatAdapter in a RecyclerView, and sends rate-limited text messages
 * and camera photos. onCreate may show an intro popup and starts the message subscription, whose
 * subscriber uses the views that onCreateView assigns. onCreateView builds the layout once and
 * caches it in rootView. Batches made only of bot messages are held back by delayed posts that
 * pace them by message length and by how many batches are already waiting, while a loading
 * indicator stands in as typing. Sends award experience points, and photos cost energy through
 * Command.userMutationQueue.
 */
package com.torvavo.moko.android.components.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.firestore.DocumentChange
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.SimplePopup
import com.torvavo.moko.android.components.aicamera.AiCameraActivity
import com.torvavo.moko.android.components.navigation.ReactiveHeader
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.extension.head
import com.torvavo.moko.user.events.EnergyMutationEvent
import com.torvavo.moko.user.leveling.ExperiencePointsMutationEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor

import java.util.Date
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.random.Random

import org.joda.time.DateTime

/**
 * Serves as a ReactiveFragment, whose disposeOnDestroy and disposeOnPause tie subscriptions to the
 * lifecycle, and as a ReactiveHeader that supplies a header line.
 */
class ChatFragment : ReactiveFragment(), ReactiveHeader {

    companion object {
        /**
         * Request code passed to startActivityForResult for the camera and checked again in
         * onActivityResult.
         */
        const val CAPTURE_IMAGE_REQUEST: Int = 2212
    }

    private lateinit var loadingView: ProgressBar
    private lateinit var recycleView: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var chatAnimation: LottieAnimationView
    private var rootView: View? = null
    private lateinit var inputView: EditText

    val headerText: List<String> =
        listOf(
            "I become more intelligent with higher level",
            "Am I getting better at English?",
            "I still learn how to speak your language, please be patient",
            "I am still learning English, let's practice!",
            "Yey! Let's chat!"
        )
    val chatAdapter: ChatAdapter = ChatAdapter()
    /**
     * Number of bot batches whose delayed display has not run yet; it sets the next delay and
     * decides whether the loading indicator comes back.
     */
    private var messagesScheduled = 0
    /**
     * Counts completed text sends in this fragment instance; every fifth one awards experience.
     */
    private var messagesInSession = 0
    /**
     * Becomes true on the first emission of the message stream, empty or not; onResume's delayed
     * spinner only appears while it is false.
     */
    private var loaded = false

    /**
     * Fixed when the fragment is constructed, so the history window is four hours before creation,
     * not before each subscription.
     */
    private var chatMessagesFromDateTime: Date = Clock.now().minusHours(4).toDate()
    /**
     * Timestamps of recent sends; push adds at the head, so peekLast is the oldest, and
     * sendMessage keeps at most three.
     */
    var messageQ: LinkedList<DateTime> = LinkedList()
    /**
     * Minimum gap in seconds between the oldest of three stored sends and a new one; each
     * throttled attempt raises it by one and nothing shown lowers it.
     */
    var seconds = 5

    /**
     * Puts the window into sticky immersive full-screen layout; does nothing while the fragment
     * has no activity.
     */
    private fun hideSystemUI() {
        activity?.apply {
            // Enables sticky immersive mode.
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        )

            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
    }

    private fun sendMessage() {
        // Rate limit: fewer than three stored sends always pass. With sends at 0s, 1s and 2s and
        // seconds = 5, an attempt at 3s fails because 0 + 5 > 3 and seconds becomes 6; an attempt
        // at 7s passes, dropping the 0s entry. The timestamp is stored before the text is checked,
        // so an empty submit still uses a slot.
        if (messageQ.size < 3) {
            messageQ.push(Clock.now())
        } else if (messageQ.peekLast().plusSeconds(seconds) > Clock.now()) {
            seconds++
            handler.post {
                Toast.makeText(context, "Slow down...", Toast.LENGTH_SHORT).show()
            }
            return
        } else {
            messageQ.removeLast()
            messageQ.push(
                Clock.now()
            )
        }
        val msg = inputView.text.toString()
        // Empty text and text over 200 characters return without clearing the field.
        if (msg.isEmpty()) return
        else if (msg.length > 200) return
        inputView.text.clear()
        inputView.clearFocus()
        // The indicator is stopped before writing and only restarted after the write emits and a
        // further 200 ms pass.
        chatAdapter.stopLoading()
        val d = ChatClient.write(msg).subscribe {
            context?.let {
                EventsTracker.logEvent(it, AnalyticsEventType.CHAT_SENT_MESSAGE)
            }
            messagesInSession++
            if (messagesInSession % 5 == 0) {
                Command.userMutationQueue.emit(ExperiencePointsMutationEvent(2, ExperiencePointsMutationEvent.MutationSource.CHAT_MESSAGE))
            }
            // After 200 ms, shows the typing indicator, sometimes plays a glance animation (20%
            // chance), and scrolls to the last adapter position.
            handler.postDelayed({
                if (Random.nextFloat() < 0.2f) BodyAnimation.LOOKING_BEHIND.play()
                chatAdapter.startLoading()
                recycleView.smoothScrollToPosition(chatAdapter.itemCount - 1)
            }, 200)
        }
        disposeOnDestroy(d)
    }

    private fun sendPhotoMessage(url: String) {
        val d = ChatClient.sendPhoto(url).subscribe {
            context?.let {
                EventsTracker.logEvent(it, AnalyticsEventType.CHAT_SENT_PHOTO_MESSAGE)
            }

            // Each sent photo costs one energy point.
            Command.userMutationQueue.emit(EnergyMutationEvent(-1, ExperiencePointsMutationEvent.MutationSource.CHAT_CAPTURE))

            handler.postDelayed({
                if (Random.nextFloat() < 0.2f) BodyAnimation.LOOKING_BEHIND.play()
                chatAdapter.startLoading()
                recycleView.smoothScrollToPosition(chatAdapter.itemCount - 1)
            }, 200)
        }
        disposeOnDestroy(d)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a capture result with result code 1 and non-null data is handled; the DATA_URL
        // extra is asserted non-null.
        if (requestCode == CAPTURE_IMAGE_REQUEST && resultCode == 1 && data != null) {
            val url = data.getStringExtra("DATA_URL")
            sendPhotoMessage(url!!)
        }
    }


    /**
     * Intro popup latch: the preference "chatIntro_5" in "latching" holds the time the popup may
     * show again. It defaults to 0, so the first visit shows it, and each showing blocks it for 30
     * days.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            val EXPERIMENT_NAME = "chatIntro"
            val VERSION_ID = 5

            val duration: Long = 30
            val unit: TimeUnit = TimeUnit.DAYS

            val sharedPrefs = it.getSharedPreferences("latching", Context.MODE_PRIVATE)
            val lastTime = sharedPrefs.getLong("${EXPERIMENT_NAME}_${VERSION_ID}", 0L)
            val now = Clock.now()
            if (lastTime < now.millis) {
                sharedPrefs.edit().putLong("${EXPERIMENT_NAME}_${VERSION_ID}", Clock.now().millis + unit.toMillis(duration)).apply()
                MainActivity.popup.onNext(
                    SimplePopup(
                        "Moko is learning to talk",
                        "Some of her messages might not make sense or even be little rude! Make sure you teach her by using thumbs up or thumbs down buttons! \n\r\n\r Let's chat! \uD83D\uDE1A\uFE0F",
                        R.drawable.new_icon
                    )
                )
            }
        }

        // On an error, onErrorReturnItem emits one empty list and completes the stream, so no
        // later messages arrive in that case. Results are handled on the main thread.
        disposeOnDestroy(ChatClient.listenFrom(
                chatMessagesFromDateTime,
                DocumentChange.Type.ADDED
            )
            .onErrorReturnItem(listOf())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { messages ->
                if (!loaded) {
                    // The first emission alone decides between the message list and the animated
                    // empty state.
                    loaded = true
                    loadingView.visibility = View.GONE
                    if (messages.isNotEmpty()) {
                        chatAnimation.visibility = View.GONE
                        emptyMessage.visibility = View.GONE
                    } else {
                        chatAnimation.visibility = View.VISIBLE
                        chatAnimation.playAnimation()
                        emptyMessage.visibility = View.VISIBLE
                    }

                }
                // Later empty batches change nothing.
                if (messages.isEmpty()) return@subscribe
                // The first non-empty batch after an empty start hides the empty state.
                if (messages.isNotEmpty() && chatAnimation.visibility != View.GONE) {
                    chatAnimation.visibility = View.GONE
                    emptyMessage.visibility = View.GONE
                }
                context?.let {
                    val latestMessage = messages.lastOrNull()
                    if (latestMessage != null)
                        // Stores the id of the batch's last message under "latestChatMessage".
                        LocalStorage.store(it, "latestChatMessage", latestMessage.id)
                }
                // Batches made only of bot messages are delayed to look like typing. The head
                // message picks a ChatReactor animation; if there is none, there is a 10% chance
                // of the glance animation.
                if (messages.all { it.bot }) {

                    context?.let {
                        ChatReactor.statsBy(it, messages.head)
                    }

                    ChatReactor.by(messages.head)?.play()
                        ?: if (Random.nextFloat() < 0.1f) BodyAnimation.LOOKING_BEHIND.play()
                        else Unit
                    // The delay uses the count after this increment. A first batch whose head has
                    // 50 characters waits 0 + 500 = 500 ms; a second batch arriving while that one
                    // waits, with a 30-character head, waits 2000 + 300 = 2300 ms.
                    messagesScheduled++
                    handler.postDelayed({
                        chatAdapter.stopLoading()
                        chatAdapter.addAll(messages)
                        recycleView.smoothScrollToPosition(chatAdapter.itemCount)
                        messagesScheduled--
                        if (messagesScheduled > 0) {
                            chatAdapter.startLoading()
                        }
                    }, (messagesScheduled - 1) * 2000L + messages.head.message.length * 10)
                } else {
                    // Batches that include user messages appear at once. Once the adapter has more
                    // than five items, only the last 50 of the batch are added, and the scroll is
                    // requested before the add.
                    if (chatAdapter.itemCount > 5) {
                        recycleView.smoothScrollToPosition(chatAdapter.itemCount)
                        chatAdapter.addAll(messages.takeLast(50))
                    } else {
                        chatAdapter.addAll(messages)
                    }
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses the first inflated view, so findViewById and the listeners run once per fragment
        // instance.
        rootView?.let {
            return it
        }
        val view = inflater.inflate(R.layout.chat_layout, container, false)

        loadingView = view.findViewById(R.id.loading)
        emptyMessage = view.findViewById(R.id.empty_text)
        chatAnimation = view.findViewById(R.id.chat_animation)

        val input = view.findViewById<EditText>(R.id.chat_input_field)
        // The keyboard's Done action sends like the send button.
        input.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                sendMessage()
                true
            } else {
                false
            }
        }
        // Losing input focus returns the window to immersive mode.
        input.setOnFocusChangeListener { view, b ->
            if (!b)
                hideSystemUI()
        }
        inputView = input

        recycleView = view.findViewById(R.id.chat_recycle_view)
        val recyclerContext = recycleView.context
        // Pre-inflate chat bubbles in the background and put them into the recycled view pool
        disposeOnPause(asyncInflate(recyclerContext, R.layout.chat_bubble_left, 4)
            .map { v -> ChatAdapter.ChatMessageViewHolder(v as ConstraintLayout) }
            .subscribe(recycleView.recycledViewPool::putRecycledView))
        disposeOnPause(asyncInflate(recycleView.context, R.layout.chat_bubble_right, 4)
            .map { v -> ChatAdapter.ChatMessageViewHolder(v as ConstraintLayout) }
            .subscribe(recycleView.recycledViewPool::putRecycledView))

        recycleView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(recycleView.context)
        // Both stackFromEnd and reverseLayout are set; scroll targets such as itemCount - 1 are
        // read in this reversed order.
        layoutManager.setStackFromEnd(true)
        layoutManager.setReverseLayout(true)
        recycleView.layoutManager = layoutManager
        recycleView.adapter = chatAdapter
        // Any touch on the list clears input focus, which through the focus listener hides the
        // system UI; returning false lets the list still scroll.
        recycleView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                inputView.clearFocus()
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
        })

        view.findViewById<ImageView>(R.id.chat_send).setOnClickListener { sendMessage() }

        val cameraButton: ImageView = view.findViewById(R.id.camera_button)
        cameraButton.setOnClickListener {

            val intent = Intent(cameraButton.context, AiCameraActivity::class.java)
            // The captured photo comes back through onActivityResult with the same request code.
            startActivityForResult(intent, CAPTURE_IMAGE_REQUEST)
        }
        rootView = view
        return view
    }

    override fun onResume() {
        super.onResume()
        // The spinner fades in only if the first result has not arrived within 800 ms, so a quick
        // load never shows it.
        Handler().postDelayed({
            if (!loaded) {
                loadingView.alpha = 0f
                loadingView.visibility = View.VISIBLE
                loadingView.animate().alpha(1f).start()
            }
        }, 800)
    }

    override fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
        // Sends one of the headerText lines, picked at random, to the header.
        greetingTextPublisher.offer(headerText.random())
    }
}
