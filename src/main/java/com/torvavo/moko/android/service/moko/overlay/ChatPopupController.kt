/*
 * Shows a chat bubble inside the given view, with an optional single action, one button per dialog
 * answer and a GIF looked up from the message's hashtag, then fades it out after a delay that
 * grows with message length. showMessage first fades out any bubble still visible, and only then
 * builds and fades in the new one. hideMessage clears the text, sets isShowing to false and
 * disposes pending GIF lookups. The hide step lives in hideMessageRunnable, which is replaced once
 * the fade-in ends so that later taps and the timer also call the caller's hidden callback.
 */
package com.torvavo.moko.android.service.moko.overlay

import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.torvavo.moko.BootService
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.components.say.SayController
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.flat
import com.torvavo.moko.extension.hashtag
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.setHtml
import com.torvavo.moko.user.blockingUser

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class ChatPopupController(val messageHolder: View){

	/**
	 * True from the moment show() makes the bubble visible until the fade-out ends; the GIF
	 * subscriber checks it before loading.
	 */
	var isShowing = false

	companion object {

		const val MESSAGE_VISIBILITY_TIME = 5800L
	}

	val handler = Handler()
	/**
	 * Holds the GIF lookup subscriptions so hideMessage can drop them with clear() and still reuse
	 * the container for the next message.
	 */
	private val disposable = CompositeDisposable()
	private val messageTextView = messageHolder.findViewById<TextView>(R.id.messageTextView)
	private val actionHolder = messageHolder.findViewById<ViewGroup>(R.id.actionHolder)
	private val actionTextView = messageHolder.findViewById<TextView>(R.id.actionTextView)
	private val imageHolder = messageHolder.findViewById<CardView>(R.id.imageHolder)
	private val image = messageHolder.findViewById<ImageView>(R.id.image)
	/**
	 * Starts as a plain hide; showMessage swaps in one that also calls hidden, so removeCallbacks
	 * must be given whichever instance is current.
	 */
	private var hideMessageRunnable = Runnable { hideMessage() }
	// One button per answer of a dialog line; removed again before the next message is shown.
	private val dialogButtons = mutableListOf<View>()

	/**
	 * Styles each answer button after actionTextView by copying its colour, typeface, minimum
	 * height and padding. With no answers it returns early and leaves actionHolder's visibility as
	 * show() set it.
	 */
	private fun showDialogButtons(say: Say, runAction: (SayAction) -> Unit) {
		val actions = say.actions
		dialogButtons.forEach { actionHolder.removeView(it) }
		dialogButtons.clear()
		// The single action's label is shown only when the line has one.
		actionTextView.visibility = if (say.action != null) View.VISIBLE else View.GONE
		if (actions.isEmpty()) return
		actionHolder.visibility = View.VISIBLE
		actions.forEach { action ->
			TextView(messageHolder.context).apply {
				text = action.title
				setTextColor(actionTextView.currentTextColor)
				typeface = actionTextView.typeface
				minHeight = actionTextView.minHeight
				gravity = Gravity.CENTER
				setPadding(actionTextView.paddingLeft, actionTextView.paddingTop, actionTextView.paddingRight, actionTextView.paddingBottom)
				setOnClickListener {
					// Every button goes with the message, so one answer is given per dialog.
					dialogButtons.forEach { button -> button.isEnabled = false }
					runAction(action)
					hideMessageRunnable.run()
				}
			}.also {
				actionHolder.addView(it)
				dialogButtons.add(it)
			}
		}
	}

	/**
	 * Hides at once with no animation or callback; isShowing, the text and the GIF subscriptions
	 * are left unchanged.
	 */
	fun forceHide() {
		handler.removeCallbacks(hideMessageRunnable)
		messageHolder.visibility = View.GONE
	}

	/**
	 * The timer is cancelled first, so a hide started by a tap is not followed by a second, timed
	 * one. The fade takes 250 ms and moves the bubble 50 px down.
	 */
	fun hideMessage(done: () -> Unit = { }) {
		handler.removeCallbacks(hideMessageRunnable)
		messageHolder.animate()
				.alpha(0f)
				.setDuration(250)
				.translationY(50f)
				.withEndAction {
					// The fade-in animates only alpha and scaleX, so the offset is reset here for
					// the next message.
					messageHolder.translationY = 0f
					messageTextView.text = ""
					messageHolder.visibility = View.GONE
					isShowing = false
					disposable.clear()
					done()
				}.start()
	}

	var isWithGif = false

	/**
	 * If hashtag yields "#good_morning", that tag is cut from the displayed and spoken text, and
	 * the GIF search uses "good morning".
	 */
	fun showMessage(say: Say, readyToShow: () -> Unit = { }, hidden: () -> Unit = { }) {
		val user = blockingUser
		val hashtag = say.message.hashtag
		val messageWithoutHashtag =
				hashtag?.let { tag -> say.message.replace(tag, "", false) } ?: say.message

		fun show() {
			// A tap on the single action or on a dialog answer: its effect, its intent, then the line it leads to.
			fun runAction(action: SayAction) {
					action.effect?.invoke()
					action.intent?.let { intent ->
						try {
							messageHolder.context.startActivity(intent)
						} catch (e: Exception) {
							// Only a failed ACTION_VIEW intent leads to a fallback message; other
							// failures give no feedback.
							if (intent.action == Intent.ACTION_VIEW) {
								BootService.presentationEmitter.onNext(
										PresentableExpression.just("I can't open it... Do you have a browser installed?")
												.copy(responsibleForScreenLock = true)
								)
							}
						}
					}
					action.answer?.let { BootService.presentationEmitter.onNext(it) }
			}
			say.action?.let { action ->
				actionHolder.visibility = View.VISIBLE
				actionTextView.text = action.title
				actionHolder.isEnabled = true
				// After the first tap the holder is disabled and its listener emptied, so the
				// action runs once per message.
				actionHolder.setOnClickListener {
					runAction(action)
					actionTextView.text = "Please wait..."
					actionHolder.isEnabled = false
					actionHolder.setOnClickListener { }
				}
			}.orElse {
				actionHolder.visibility = View.GONE
			}
			showDialogButtons(say, ::runAction)
			imageHolder.visibility = View.GONE
			isWithGif = false
			hashtag?.let { tag ->
				isWithGif = true
				imageHolder.visibility = View.VISIBLE
				disposable.add(GiphyClient.forTag(tag.replace("#", "", false)
						.replace("_", " ", false)).observeOn(AndroidSchedulers.mainThread())
						.subscribe({
							// A lookup that finishes after the bubble has faded out loads nothing.
							if (!isShowing) return@subscribe
							GlideApp.with(messageHolder.context)
									.asGif()
									.load(it)
									.centerCrop()
									.diskCacheStrategy(DiskCacheStrategy.DATA)
									.encodeQuality(62)
									.transition(DrawableTransitionOptions.withCrossFade())
									.into(image)
						}, { e -> Log.d("Chat", "GIF lookup failed: ${e.message}") }))
			}
			messageTextView.setHtml(messageWithoutHashtag)
			messageHolder.visibility = View.VISIBLE
			// The bubble stays almost transparent until the fade-in, which waits 500 ms and then
			// runs for 350 ms.
			messageHolder.alpha = .01f
			isShowing = true
			messageHolder.requestLayout()
			messageHolder.invalidate()
			readyToShow()
			messageHolder.animate().setStartDelay(500).alpha(1f).scaleX(1f).setDuration(350)
					.withEndAction {
						// Set only after the fade-in ends. For the timer, a 100-character message,
						// hashtag included, stays 5800 + 100 * 10 = 6800 ms.
						hideMessageRunnable = Runnable {
							hideMessage {
								hidden()
							}
						}
						messageTextView.setOnClickListener {
							hideMessageRunnable.run()
						}
						imageHolder.setOnClickListener {
							hideMessageRunnable.run()
						}
						// Longer messages stay visible longer
						handler.postDelayed(hideMessageRunnable, MESSAGE_VISIBILITY_TIME + say.message.length * 10)
					}.start()
		}

		// Speech starts before any fade-out of a previous bubble, so it may begin before the new
		// text appears.
		if (!say.mute) {
			if (user.preferences.voiceAbility?.isAvailable.flat() && user.preferences.voiceAbility?.enabled.flat()) {
				Log.d("Chat", "Sending speak audio text: $messageWithoutHashtag")
				SayController.speakAudio(messageWithoutHashtag)
			}
		}
		// On this path the earlier message's hidden callback is not called, because hideMessage is
		// called directly rather than through the runnable.
		if (messageHolder.visibility == View.VISIBLE) {
			hideMessage {
				show()
			}
		} else {
			show()
		}
	}
}
