/*
 * Shows short messages as cards inside a parent view group and recycles the card views through a
 * pool. show takes a holder from the pool, or inflates one, binds the say's text, action, answer
 * buttons and heart, adds it to the parent and animates it in. hide fades the card out, removes it
 * and returns the holder to the pool. The parent becomes visible when the first card appears and
 * gone when the last is removed, and each change is published to observers. Cards can also speak
 * the message through a remote audio stream and store likes in Firestore.
 */
package com.torvavo.moko.android.components.say

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.RequiresPermission
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.BootService
import com.torvavo.moko.Clock
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.settings.SettingsFragment
import com.torvavo.moko.components.animation.FX
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.asyncInflate
import com.torvavo.moko.extension.flat
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.setHtml
import com.torvavo.moko.extension.stripHtml
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.getUser

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.random.Random

/**
 * cardViewRes must inflate a layout whose root is a CardView, because every inflated view is cast
 * to CardView; title, heart_animation_view and more are looked up unconditionally, while action
 * may be absent.
 */
class SayController(
    private val context: Context,
    private val parent: ViewGroup,
    private @LayoutRes val cardViewRes: Int
) {

    /**
     * Emitted through observe() whenever showParent or hideParent switches the parent's
     * visibility.
     */
    enum class SayControllerEvent {
        PARENT_VISIBLE,
        PARENT_GONE
    }

    /**
     * Keeps one card's child views and popup menu together, so a pooled card can be rebound
     * without repeating the view lookups.
     */
    private class ViewHolder(
        val view: CardView
    ) {

        val titleView: TextView = view.findViewById(R.id.title)
        val actionView: TextView? = view.findViewById(R.id.action)
        val heartView: LottieAnimationView = view.findViewById(R.id.heart_animation_view)

        /**
         * The say last bound to this card; the autohide timer compares against it, so a reused
         * card is not hidden because of an older say.
         */
        var currentlyBindedSay: Say? = null
        // Answer buttons added for the bound say's dialog; removed again on the next bind.
        val answerViews = mutableListOf<View>()

        val moreView: ImageView = view.findViewById(R.id.more)
        val popupMenu = PopupMenu(view.context, moreView)
        val menuInflater: MenuInflater = popupMenu.getMenuInflater()

        init {
            // The menu is inflated once per holder rather than in bind, so rebinding never
            // duplicates menu items.
            menuInflater.inflate(R.menu.say_menu, popupMenu.menu)
        }
    }

    /**
     * Parent visibility events go only to subscribers present when they are emitted; later
     * observers do not see earlier changes.
     */
    private val publishProcessor: PublishProcessor<SayControllerEvent> = PublishProcessor.create()

    private val cardViewCache = ConcurrentLinkedQueue<ViewHolder>()
    /**
     * Cards currently in the parent, including ones still fading out; hide checks membership so a
     * card is returned to the pool only once.
     */
    private val currentlyShowing = mutableListOf<ViewHolder>()
    private val handler = Handler()
    private val disposables = CompositeDisposable()

    /**
     * Two cards are inflated asynchronously in advance; if show runs before they arrive, it
     * inflates one synchronously instead.
     */
    init {

        // Preload two card views in the background
        asyncInflate(context, cardViewRes).subscribe {
            cardViewCache.add(initializeView(it as CardView))
        }.addTo(disposables)
        asyncInflate(context, cardViewRes).subscribe {
            cardViewCache.add(initializeView(it as CardView))
        }.addTo(disposables)
    }

    /**
     * Holders are reused, so bind resets every per-say piece of state: listeners, heart visibility
     * and alpha, action and answer views. The card is left GONE, and show makes it visible after
     * adding it.
     */
    private fun bind(holder: ViewHolder, say: Say) = holder.run {
        currentlyBindedSay = say
        view.apply {
            visibility = View.GONE
            setOnClickListener { hide(holder) }
        }
        heartView.visibility = View.VISIBLE
        heartView.animate().alpha(1f).start()
        heartView.apply {
            setOnClickListener {
                holder.also {
                    // On the first tap the heart's listener is replaced with a no-op, so a bound
                    // say can be liked once until the next bind installs the listener again.
                    setOnClickListener {}
                    playAnimation()
                    holder.currentlyBindedSay?.let {
                        sendRemoteLike(it)
                    }
                }
            }
        }
        // Old update listeners are cleared first; otherwise each rebind of a reused card would
        // stack another fade listener.
        heartView.removeAllUpdateListeners()
        heartView.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {

            // Once the like animation passes 85% it fades the heart to alpha 0 and hides it; this
            // runs on each later frame too, always toward the same end state.
            if (it.animatedFraction > 0.85f) {
                heartView.animate()
                    .alpha(0f).withEndAction {
                        heartView.visibility = View.GONE
                    }.start()
            }
        })

        moreView.also { more ->
            getUser { user ->
                more.visibility = if (more.context is Activity) View.VISIBLE else View.GONE
                popupMenu.menu.findItem(R.id.auto_speak_setting).isChecked = user.preferences.voiceAbility?.enabled.flat()
            }

            // A failure to show the popup is only printed, so tapping the button never throws.
            more.setOnClickListener {
                try {
                    popupMenu.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        popupMenu.setOnMenuItemClickListener(onMenuItemClickedListener)

        titleView.setHtml(say.message)

        // With an action, the action view shows its title, runs the action on tap and dismisses
        // the card; without one, the action view is hidden.
        say.action?.let {
            action -> actionView?.also { textView ->
                textView.text = action.title
                textView.setOnClickListener {
                    runAction(textView.context, action)
                    hide(holder)
                }
                textView.visibility = View.VISIBLE
            }
        }.orElse {
            actionView?.apply {
                visibility = View.GONE
            }
        }

        // One button per dialog answer, placed next to the action view.
        answerViews.forEach { (it.parent as? ViewGroup)?.removeView(it) }
        answerViews.clear()
        // Answer buttons are appended to the action view's parent, so they appear only when the
        // layout has an action view; a say with three actions gets three buttons, and one with
        // none gets no buttons.
        actionView?.also { anchor ->
            say.actions.forEach { action ->
                answerViews.add(TextView(anchor.context).apply {
                    text = action.title
                    setOnClickListener {
                        runAction(context, action)
                        hide(holder)
                    }
                    (anchor.parent as ViewGroup).addView(this)
                })
            }
        }

        // Returning the holder makes it the value of bind.
        holder
    }

    /**
     * Hides every card that is currently shown and disposes pending preloads
     */

    fun hideAll() {
        // hide only starts a fade; removal from currentlyShowing happens later in the end action,
        // so the list is not changed during this loop.
        currentlyShowing.forEach {
            hide(it)
        }
        // Cancels preload subscriptions that have not delivered yet; the composite stays usable
        // afterwards.
        disposables.clear()
    }

    @SuppressLint("CheckResult")
    private fun hide(holder: ViewHolder) {
        holder.also {
            // The card fades over 500 ms and is removed from the parent only when the fade ends.
            it.view.animate().alpha(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(500)
                .withEndAction {
                    // A card can be hidden twice, by a tap and then by the autohide timer. The
                    // second end action finds it already gone and returns, so the holder is not
                    // pooled twice.
                    if (!currentlyShowing.contains(holder)) return@withEndAction
                    synchronized(cardViewCache) {
                        parent.removeView(holder.view)
                        currentlyShowing.remove(holder)
                        cardViewCache.add(holder)

                        // After the last card is removed, the parent is hidden and PARENT_GONE is
                        // emitted.
                        if (!isShowingAny()) {
                            hideParent()
                        }
                    }
                }.start()
        }
    }

    fun isShowingAny() = currentlyShowing.isNotEmpty()

    fun observe() = publishProcessor.toObservable()

    @SuppressLint("CheckResult")
    private fun sendRemoteLike(say: Say) = getUser {
        val cleanSay = say.copy(message = say.message.stripHtml())
        val sayStorable = SayStorable(
            id = cleanSay.id,
            message = cleanSay.message,
            type = cleanSay.type,
            category = cleanSay.category,
            tag = cleanSay.tag,
            created_at = Clock.now().toDate(),
            user_uid = it.uid,
            user_level = it.level,
            user_exp = it.exp,
            user_dust = it.dust,
            character_status_hungriness = it.character.hungriness.value,
            character_status_happiness = it.character.happiness.value,
            character_status_adventurous = it.character.adventurous.value,
            character_status_affection = it.character.affection.value,
            character_status_entertainment = it.character.entertainment.value
        )

        // About 40% of likes also play the heart explosion and blush; the Firestore write happens
        // either way.
        if (Random.nextFloat() < 0.4f) {
            FX(FX.Effect.HeartExplosion, FX.Position.Above)
            FaceAnimation.HappyBlush.play()
        }

        FirebaseFirestore.getInstance()
            .collection("users/${it.uid}/liked_says")
            .add(sayStorable)
    }

    /**
     * The default argument inflates synchronously against parent for its layout params without
     * attaching the view; show adds it later.
     */
    private fun initializeView(view: CardView = (LayoutInflater.from(context).inflate(cardViewRes, parent, false)) as CardView) = ViewHolder(view)

    private fun showParent() {
        parent.visibility = View.VISIBLE
        publishProcessor.offer(SayControllerEvent.PARENT_VISIBLE)
    }

    private fun hideParent() {
        parent.visibility = View.GONE
        publishProcessor.offer(SayControllerEvent.PARENT_GONE)
    }

    @SuppressLint("CheckResult")
    @RequiresPermission(allOf = [
        Manifest.permission.INTERNET
    ])
    /**
     * Shows the parent before the first card, so PARENT_VISIBLE precedes any card. It starts
     * speech when voice is both available and enabled, then binds and adds a pooled or new card.
     */
    fun show(say: Say, animate: Boolean = true, autohide: Boolean = true) {
        synchronized(cardViewCache) {
            if (!isShowingAny()) {
                showParent()
            }

            getUser {
                if (it.preferences.voiceAbility?.isAvailable.flat() && it.preferences.voiceAbility?.enabled.flat()) {
                    speakAudio(say.message)
                }
            }

            (cardViewCache.poll() ?: initializeView()).run {
                bind(this, say)
                parent.addView(view)

                // When animated, the card starts at half size and transparent, then bounces to
                // full scale over 1300 ms while fading in over 900 ms.
                if (animate) {
                    view.scaleX = 0.5f
                    view.scaleY = 0.5f
                    view.alpha = 0f
                    view.visibility = View.VISIBLE
                    view.animate().scaleX(1f).scaleY(1f).setDuration(1300)
                        .setInterpolator(BounceInterpolator())
                        .start()
                    view.animate().alpha(1f).setDuration(900).start()
                } else {
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.alpha = 1f
                    view.visibility = View.VISIBLE
                }

                // The card is registered only after it is added, which lets hide's end-action
                // guard recognise it.
                currentlyShowing.add(this)

                if (autohide) {
                    // After 9500 ms the card is hidden only if it still holds this same say,
                    // compared by reference. If it was rebound to another say, the timer does
                    // nothing.
                    handler.postDelayed({ if (currentlyBindedSay === say) hide(this) }, 9500)
                }
            }
        }
    }

    companion object {

        /**
         * A tap on an action or dialog answer: starts its intent, runs its effect, then presents
         * the line it leads to.
         */
        fun runAction(context: Context, action: SayAction) {
            // Each of the three steps runs independently, and any null part is skipped.
            action.intent?.let { context.startActivity(it) }
            action.effect?.invoke()
            action.answer?.let { BootService.presentationEmitter.onNext(it) }
        }

        /**
         * Keeps letters, digits, whitespace and the characters . ? ! - and ', dropping everything
         * else; "Hi! 😊 :)" becomes "Hi!  " because the emoji, colon and parenthesis are removed.
         */
        fun removeEmoji(text: String): String {
            val stringBuilder = StringBuilder()
            for (char in text) {
                if (char.isLetterOrDigit() || char.isWhitespace() || listOf('.', '?', '!', '-', '\'').contains(char)) {
                    stringBuilder.append(char)
                }
            }
            return stringBuilder.toString()
        }

        @SuppressLint("CheckResult")
        @RequiresPermission(allOf = [
            Manifest.permission.INTERNET
        ])
        /**
         * Turns the HTML message into plain text, removes other symbols and streams spoken audio
         * for it in the user's language. The talking face animation starts once playback is
         * prepared.
         */
        fun speakAudio(message: String) {
            val player = MediaPlayer()
            val messageWithoutBold = removeEmoji(Html.fromHtml(message).toString())
            player.setDataSource("https://speech-service.example/speak?speed=${1.17}&pitch=3.7&lang=${blockingUser.preferences.language}&message=$messageWithoutBold")
            // The player is released when playback completes or fails, so each call frees its own
            // MediaPlayer.
            player.setOnCompletionListener { it.release() }
            player.setOnErrorListener { mp, _, _ ->
                mp.release()
                // Returning true marks the error as handled, so the completion listener does not
                // run and release the player again.
                true
            }
            player.setOnPreparedListener {
                FaceAnimation.Talking.play()
                it.start()
            }
            player.prepareAsync()
        }
    }

    /**
     * Only auto_speak_setting is handled; returning true consumes that click, and other items
     * return false.
     */
    private val onMenuItemClickedListener = object : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(it: MenuItem): Boolean {
            return when (it.itemId) {
                R.id.auto_speak_setting -> {
                    blockingUser.let { user ->
                        val voiceAbility = user.preferences.voiceAbility

                        // When voice is available, the enabled flag is toggled. Otherwise the user
                        // is told to buy it, sent to settings, and the item stays unchecked.
                        if (voiceAbility != null && voiceAbility.isAvailable) {
                            val enabled = !voiceAbility.enabled
                            // The preference change is queued as a mutation, and the checkbox is
                            // updated immediately rather than after the update is applied.
                            Command.userMutationQueue.emit(UpdateUserPreferences(user.preferences.copy(voiceAbility = voiceAbility.copy(enabled = enabled))))
                            it.isChecked = enabled
                        } else {
                            Toast.makeText(context, "Purchase Voice System Chip in the Settings", Toast.LENGTH_LONG).show()
                            MainActivity.fragmentRequestHandler.onNext(SettingsFragment())

                            it.isChecked = false
                        }
                    }
                    true
                }
                else -> {
                    false
                }
            }
        }
    }
}
