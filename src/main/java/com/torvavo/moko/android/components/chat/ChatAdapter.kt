/*
 * Drives a RecyclerView chat list in which every ChatMessage is drawn as a left or right bubble,
 * picked by its bot flag. Messages live in one mutable list that addAll grows and trims, while
 * startLoading and stopLoading add and remove a single placeholder entry at the end. Binding
 * resets each view property that click animations or photo loading change, because holders are
 * recycled. Like and reject taps store a "1" flag in LocalStorage under the message id, send part
 * of the conversation to ChatCollector and log an analytics event, and every later bind reads that
 * flag to keep the rating card hidden.
 */
package com.torvavo.moko.android.components.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torvavo.moko.Clock
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.android.InputPopup
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation

import java.util.Date

class ChatAdapter : RecyclerView.Adapter<ChatAdapter.ChatMessageViewHolder>() {

    /**
     * Public and mutable, so any caller that changes it directly must also send the matching
     * notify call.
     */
    val messages = arrayListOf<ChatMessage>()
    /**
     * Matched by data-class equality, which covers every field including the timestamp captured
     * when the adapter is built, so ordinary messages never match it.
     */
    private val loadingMessage = ChatMessage(id = "LOADING", message = "...", bot = true)

    /**
     * The timestamp default is evaluated again for each construction, so two otherwise equal
     * messages built at different moments are not equal.
     */
    data class ChatMessage(
        val id: String = "",
        val message: String = "",
        val bot: Boolean = true,
        val type: ChatMessageType = ChatMessageType.TEXT,
        val photoUrl: String = "",
        val timestamp: Date = Clock.now().toDate()
    )

    enum class ChatMessageType {
        TEXT, PHOTO
    }

    private fun getItem(position: Int): ChatMessage {
        return messages[position]
    }

    /**
     * Refreshes everything when the list was empty or more than one message arrives, and inserts
     * one row otherwise: with 5 existing items, adding 1 calls notifyItemInserted(5), while adding
     * 3 redraws everything.
     */
    fun addAll(msgs: List<ChatMessage>) {
        val prevSize = messages.size
        messages.addAll(msgs)
        if (prevSize == 0) {
            notifyDataSetChanged()
        } else if (msgs.size > 1) {
            notifyDataSetChanged()
        } else {
            notifyItemInserted(messages.size - 1)
        }
        // Keep only the most recent messages once the history grows too long
        if (itemCount > 300) {
            // With 301 items, indexes 201 to 300 survive and become indexes 0 to 99.
            val lastMessages = messages.takeLast(100)
            messages.clear()
            messages.addAll(lastMessages)
            notifyDataSetChanged()
        }
    }

    companion object {
        const val USER_MESSGE_VIEW = 1
        const val MOKO_MESSGE_VIEW = 2
        const val OTHER_VIEW = 10

        /**
         * Rows count as the same item by id alone, and their contents as unchanged when text and
         * sender match, regardless of type, photoUrl or timestamp.
         */
        val Differ = object : DiffUtil.ItemCallback<ChatMessage>() {
            override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                return oldItem.message == newItem.message && oldItem.bot == newItem.bot
            }

            override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                return oldItem.id == newItem.id
            }
        }
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * The loading placeholder has bot set to true, so it always uses the left bubble.
     */
    override fun getItemViewType(position: Int): Int {
        val chatMessage = getItem(position)
        return  if (chatMessage.bot) { MOKO_MESSGE_VIEW } else {USER_MESSGE_VIEW }
    }

    override fun onBindViewHolder(viewHolder: ChatMessageViewHolder, position: Int) {
        val chatMessage = getItem(position)

        // The placeholder shows only the playing Lottie animation, with an empty text view that
        // still holds its place.
        if (chatMessage == loadingMessage) {
            viewHolder.messageTextView.text = ""
            viewHolder.animation?.visibility = View.VISIBLE
            viewHolder.animation?.playAnimation()
            viewHolder.rating?.visibility = View.GONE
            viewHolder.subtitle?.visibility = View.GONE
            viewHolder.imageHolder?.visibility = View.GONE
            viewHolder.messageTextView.visibility = View.VISIBLE
        } else {
            viewHolder.rating?.visibility = View.VISIBLE
            viewHolder.subtitle?.visibility = View.VISIBLE
            viewHolder.messageTextView.text = chatMessage.message
            viewHolder.animation?.visibility = View.GONE
            viewHolder.imageHolder?.visibility = View.GONE
            viewHolder.messageTextView.visibility = View.VISIBLE
        }

        // Reset before the photo check so that a recycled holder does not keep the mark from an
        // earlier GIF.
        viewHolder.giphyMark?.visibility = View.INVISIBLE
        if (chatMessage.type == ChatMessageType.PHOTO) {
            val holder = viewHolder.imageHolder
            if (holder != null) {
                // Layouts that have imageHolder are expected to have imageView too; the !! throws
                // if one does not.
                val imageView = viewHolder.imageView!!
                // Cleared before the asynchronous load so that a reused view does not flash the
                // previous photo.
                imageView.setImageDrawable(null)
                viewHolder.messageTextView.visibility = View.INVISIBLE
                GlideApp
                    .with(holder.context)
                    .load(chatMessage.photoUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .encodeQuality(60)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView)
                viewHolder.imageHolder?.visibility = View.VISIBLE
                // A plain substring test on the URL decides whether the mark is shown.
                if (chatMessage.photoUrl.contains("giphy")) {
                    viewHolder.giphyMark?.visibility = View.VISIBLE
                }
            }
        }

        // The like and reject animations scale the buttons to 1.6, hide one of them and fade the
        // card, so all of that is undone here, including any fade still running.
        viewHolder.reject?.scaleY = 1.0f
        viewHolder.reject?.scaleX = 1.0f
        viewHolder.reject?.visibility = View.VISIBLE
        viewHolder.like?.scaleY = 1.0f
        viewHolder.like?.scaleX = 1.0f
        viewHolder.like?.visibility = View.VISIBLE
        viewHolder.rating?.animate()?.cancel()
        viewHolder.rating?.alpha = 1.0f

        val rating = viewHolder.rating
        if (rating != null) {
            // Photo messages and the loading placeholder never show rating buttons.
            rating.visibility = if (chatMessage.type == ChatMessageType.PHOTO || chatMessage == loadingMessage) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // Hide the rating buttons once the message has already been rated
            val shared = LocalStorage.get(viewHolder.view.context, chatMessage.id)
            // Any other stored value, or none, leaves the visibility chosen just above.
            if (shared == "1") {
                viewHolder.rating?.visibility = View.GONE
            }
        }

        // The listener captures chatMessage from this bind, and it is replaced on every rebind.
        viewHolder.reject?.setOnClickListener {
            val context = viewHolder.view.context
            if (LocalStorage.get(context, chatMessage.id) == "1") {
                Toast.makeText(it.context, "Haha, you already did it!", Toast.LENGTH_SHORT).show();
            } else {
                val previousMessage = try {
                    // Takes the list up to and including this message, then the last user entry in
                    // it: for [u1, b1, u2, b2], rating b2 gives u2. If the id is missing,
                    // indexOfLast gives -1, take(0) is empty and the default blank message is
                    // used.
                    messages.take(messages.indexOfLast { it.id == chatMessage.id } + 1).findLast { !it.bot } ?: ChatMessage()
                } catch (ignored: Exception) {
                    ChatMessage()
                }
                // Nothing is stored until the user confirms, so cancelling leaves the message open
                // to rating again; confirming sends the user question paired with the typed
                // answer, grows the button 1.6x over 600 ms, hides like, then fades the card over
                // one second.
                val inputPopup = InputPopup(
                    title = "What would be a better answer?",
                    previous = previousMessage.message,
                    icon = R.drawable.cancel_icon,
                    onOK = { userAnswer ->
                        MokoAnimation.of(FaceAnimation.Wink).play()
                        LocalStorage.store(viewHolder.view.context, chatMessage.id, "1")
                        val goodAnswer = ChatMessage(
                            message = userAnswer,
                            bot = false
                        )
                        ChatCollector.suggest(listOf(previousMessage, goodAnswer)).onErrorComplete().subscribe()
                        it.context?.let { c -> EventsTracker.logEvent(c, AnalyticsEventType.CHAT_THUMBS_DOWN_SENT) }
                        it.animate().scaleX(1.6f).scaleY(1.6f).setDuration(600)
                            .setInterpolator(DecelerateInterpolator())
                            .withStartAction {
                                viewHolder.like?.visibility = View.GONE
                            }
                            .withEndAction {
                                viewHolder.rating?.animate()?.alpha(0f)
                                    ?.setDuration(1000)
                                    ?.setInterpolator(AccelerateInterpolator())
                                    ?.start()
                            }
                            .start()
                    },
                    onCancel = {
                        it.context?.let { c -> EventsTracker.logEvent(c, AnalyticsEventType.CHAT_THUMBS_DOWN_CANCELLED) }
                    }
                )
                // The popup is not shown from here; it is handed to the MainActivity.popup stream.
                MainActivity.popup.onNext(inputPopup)
            }
        }
        // Unlike reject, this stores the flag and sends data at once, without asking for
        // confirmation.
        viewHolder.like?.setOnClickListener {
            val context = viewHolder.view.context
            if (LocalStorage.get(context, chatMessage.id) == "1") {
                Toast.makeText(it.context, "Haha, you already did it!", Toast.LENGTH_SHORT).show();
            } else {
                it.animate().scaleX(1.6f).scaleY(1.6f).setDuration(600)
                    .setInterpolator(DecelerateInterpolator())
                    .withStartAction {
                        viewHolder.reject?.visibility = View.GONE
                    }
                    .withEndAction {
                        viewHolder.rating?.animate()?.alpha(0f)
                            ?.setDuration(1000)
                            ?.setInterpolator(AccelerateInterpolator())
                            ?.start()
                    }
                    .start()
                MokoAnimation.of(FaceAnimation.Wink).play()
                LocalStorage.store(viewHolder.view.context, chatMessage.id, "1")
                // Sends the message and the one before it: for [u1, b1, u2, b2], rating b2 sends
                // [u2, b2]. A missing id yields an empty list.
                ChatCollector.collect(messages.take(messages.indexOfLast { it.id == chatMessage.id } + 1).takeLast(2))
                    .onErrorComplete()
                    .subscribe()
                it.context?.let { c -> EventsTracker.logEvent(c, AnalyticsEventType.CHAT_THUMBS_UP) }
            }
        }
    }

    /**
     * Only the two known types pick a layout, and any other value falls back to the left bubble.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ChatMessageViewHolder {
        return when (viewType) {
            USER_MESSGE_VIEW -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.chat_bubble_right, viewGroup, false) as ConstraintLayout
                ChatMessageViewHolder(v)
            }
            MOKO_MESSGE_VIEW -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.chat_bubble_left, viewGroup, false) as ConstraintLayout
                ChatMessageViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.chat_bubble_left, viewGroup, false) as ConstraintLayout
                ChatMessageViewHolder(v)
            }
        }
    }

    /**
     * The contains check keeps the list from holding the placeholder twice.
     */
    fun startLoading() {
        if (!this.messages.contains(loadingMessage)) {
            this.messages.add(loadingMessage)
            notifyItemInserted(this.messages.size - 1)
        }
    }

    fun stopLoading() {
        this.messages.remove(loadingMessage)
        // After removal the size equals the index the placeholder held when it was the last item,
        // such as 4 in a five-item list.
        notifyItemRemoved(this.messages.size)
    }

    /**
     * Most views are nullable because the two bubble layouts do not contain the same ids; only the
     * message text view must exist in both.
     */
    class ChatMessageViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view) {
        val messageTextView: TextView = view.findViewById(R.id.message)
        val imageHolder: CardView? = view.findViewById(R.id.imageHolder)
        val imageView: ImageView? = view.findViewById(R.id.imageView)
        val animation: LottieAnimationView? = view.findViewById(R.id.animation)
        val rating: CardView? = view.findViewById(R.id.rating)
        val like: TextView? = view.findViewById(R.id.like)
        val reject: TextView? = view.findViewById(R.id.reject)
        val subtitle: TextView? = view.findViewById(R.id.subtitle)
        val giphyMark: ImageView? = view.findViewById(R.id.giphy)
        var unread = true
    }
}
