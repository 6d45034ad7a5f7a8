/*
 * Runs the settings screen for a paid voice feature. It inflates and caches one view, wires its
 * controls and connects to the store, and from then on the billing callbacks inherited from
 * SkuSubscriptionHandler drive the activate button, the price label and the checkout popup. While
 * the fragment is resumed, each user update redraws the status, the switch and button visibility
 * from preferences.voiceAbility: isAvailable picks the paid or unpaid layout, and enabled sets the
 * switch and the enable/disable text. Preference changes are emitted as events on
 * Command.userMutationQueue, so the screen reflects them only when the next user update arrives. A
 * try-now button greets the user with a message built from recently completed quests.
 */
package com.torvavo.moko.android.components.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.Switch
import com.torvavo.moko.Time
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.components.buyenergy.SkuSubscriptionHandler
import com.torvavo.moko.android.components.popup.BottomPopupViews
import com.torvavo.moko.android.components.quest.firestore.CompletedPhotoQuest
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.components.say.SayAction
import com.torvavo.moko.android.components.say.SayController
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.ago
import com.torvavo.moko.extension.flat
import com.torvavo.moko.extension.isWithin
import com.torvavo.moko.extension.toJodaDateTime
import com.torvavo.moko.firebase.FirestoreClient
import com.torvavo.moko.user.events.ActivateVoiceChip
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.getUser
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The subscription sku string goes to SkuSubscriptionHandler, whose overridden callbacks below
 * report store availability, sku details and purchase outcomes.
 */
class VoiceAbilityFragment : SkuSubscriptionHandler("subscription.voice") {

  /**
   * All lateinit views are assigned only in the first onCreateView, and every later method that
   * touches them assumes that inflation has already happened.
   */
  private lateinit var totalTextView: TextView
  private lateinit var cancelMessage: TextView
  private lateinit var disableMessage: TextView

  private lateinit var tryNowButton: TextView
  private lateinit var activateButton: TextView
  private lateinit var statusView: View
  private lateinit var statusText: TextView
  private lateinit var switchView: SwitchCompat
  private lateinit var purschaseDetails: View
  private lateinit var loadingBar: ProgressBar

  /**
   * Caches the inflated hierarchy, so repeat onCreateView calls return it at once without looking
   * up views, attaching listeners or connecting to the store again.
   */
  private var rootView: View? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val localView = rootView
    if (localView != null) {
      return localView
    }

    // attachToRoot is false because the fragment manager attaches the returned view itself.
    val view = inflater.inflate(R.layout.settings_layout_voice_ability_view, container, false)
    tryNowButton = view.findViewById(R.id.try_now)
    activateButton = view.findViewById(R.id.activate)
    statusView = view.findViewById(R.id.status_colorview)
    statusText = view.findViewById(R.id.status_textview)
    switchView = view.findViewById(R.id.voice_switch)
    totalTextView = view.findViewById(R.id.total_value)
    cancelMessage = view.findViewById(R.id.cancel)
    disableMessage = view.findViewById(R.id.disable)
    purschaseDetails = view.findViewById(R.id.purchaseDetails)
    loadingBar = view.findViewById(R.id.loadingBar)
    rootView = view

    // Cancelling first presents an auto-hiding message whose feedback action logs an analytics
    // event when used. It then opens the store's subscription management page for this sku as a
    // new task.
    cancelMessage.setOnClickListener { view ->
      val intent = Intent("android.intent.action.VIEW", Uri.parse("https://forms.example/voice-feedback"))
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

      val feedbackAction = SayAction("LEAVE FEEDBACK", intent) {
        EventsTracker.logEvent(view.context, AnalyticsEventType.FEEDBACK_FROM_CANCELLING_VOICE)
      }

      val message = Say(message = "Oh, why are you cancelling my voice? \uD83D\uDE14", action = feedbackAction)
      BootService.presentationEmitter.offer(PresentableExpression(message, autohide = true))

      val manageIntent = Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=$sku&package=com.torvavo.moko"))
      manageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      this@VoiceAbilityFragment.startActivity(manageIntent)
    }

    // Posts an empty JSON object with no-op success and failure callbacks, once per inflation,
    // because a cached view returns before reaching this line.
    HttpExtensions.postJson("https://functions.example/speak", "{}", {}, {})

    tryNowButton.setOnClickListener {
      onTryMokoVoiceClick()
    }

    // The button stays disabled with placeholder text until onShopOpen enables it, and
    // onShopClosed and onSkuError disable it again.
    activateButton.isEnabled = false
    activateButton.text = "Please wait..."
    activateButton.setOnClickListener {
      pay(activity!!)
    }

    // onResume sets isChecked from code, which also fires this listener. The enabled != checked
    // guard stops that from re-emitting a mutation: with enabled true, setting checked to true
    // emits nothing, and only a real user flip to false sends UpdateUserPreferences.
    switchView.setOnCheckedChangeListener { _, checked ->
        getUser { user ->
          if (user.preferences.voiceAbility?.isAvailable.flat() && user.preferences.voiceAbility?.enabled.flat() != checked) {
            val voice = user.preferences.voiceAbility!!
            val payload = voice.copy(enabled = checked)
            val newPreference = user.preferences.copy(voiceAbility = payload)
            Command.userMutationQueue.emit(UpdateUserPreferences(newPreference))

            context?.let { context ->
                if (payload.enabled) {
                  EventsTracker.logEvent(context, AnalyticsEventType.SYSTEM_CHIP_VOICE_ENABLED)
                } else {
                  EventsTracker.logEvent(context, AnalyticsEventType.SYSTEM_CHIP_VOICE_DISABLED)
                }
              }
          }
        }
    }

    // Runs only on first creation, because the cached-view path returns earlier.
    context?.let { connectToStore(it) }
    return rootView
  }

  override fun onPurchaseCancelled() {
    // Unpaid: the chip is granted only in onPurchaseSuccessful; the checkout just closes.

    fragmentManager?.popBackStack(BottomPopupViews.VOICE_CHIP_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  override fun onPurchaseFailed(billingResult: BillingResult?) {
    // Unpaid: the chip is granted only in onPurchaseSuccessful; the checkout just closes.

    fragmentManager?.popBackStack(BottomPopupViews.VOICE_CHIP_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  /**
   * Emits ActivateVoiceChip, logs the subscription, presents a sticky thankful message with the
   * same text spoken as audio, and then closes the checkout.
   */
  override fun onPurchaseSuccessful(purchase: Purchase) {
    Command.userMutationQueue.emit(ActivateVoiceChip())
    context?.let { EventsTracker.logEvent(it, AnalyticsEventType.SYSTEM_CHIP_VOICE_SUBSCRIBED) }
    BootService.presentationEmitter.onNext(PresentableExpression(Say.just("Voice chip enabled! You can long-press on me to talk \uD83D\uDE05 I'm a bit shy though...").copy(sticky = true), MokoAnimation(BodyAnimation.THANKFUL, FaceAnimation.HappyBlush).asChain, true))
    SayController.speakAudio("Voice chip enabled! You can long-press on me to talk \uD83D\uDE05 I'm a bit shy though...")

    // POP_BACK_STACK_INCLUSIVE removes the checkout entry named by VOICE_CHIP_CHECKOUT together
    // with everything stacked above it.
    fragmentManager?.popBackStack(BottomPopupViews.VOICE_CHIP_CHECKOUT.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
  }

  override fun onResume() {
    super.onResume()
    withSwitch(Switch.SwitchVoice)

    // The user-update subscription is handed to disposeOnPause and created again on every
    // onResume.
    disposeOnPause(
      userUpdates.onMainThread { user ->
        val context = context ?: return@onMainThread
        // Hides the spinner that set() shows, so it stays visible until the preference change
        // comes back as a user update.
        loadingBar.visibility = View.GONE
        if (user.preferences.voiceAbility?.isAvailable.flat()) {
          // Show disable
          disableMessage.visibility = View.VISIBLE
          // Voice enabled
          if (user.preferences.voiceAbility?.enabled.flat()) {

            statusText.text = "Feature Enabled"
            statusText.setTextColor(ContextCompat.getColor(context, R.color.colorAccentSecondary))
            statusView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentSecondary))
            // Always true in this branch, since it sits inside the enabled check.
            switchView.isChecked = user.preferences.voiceAbility?.enabled.flat()

            disableMessage.text = "DISABLE VOICE"
            // Click listeners are replaced on every update, so tapping the text always applies the
            // opposite of the current enabled state.
            disableMessage.setOnClickListener {
              set(false)
            }

         // Voice disabled
          } else {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            statusView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent))
            statusText.text = "Feature Disabled"
            switchView.isChecked = false
            disableMessage.text = "ENABLE VOICE"
            disableMessage.setOnClickListener {
              set(true)
            }
          }
        } else {
          disableMessage.visibility = View.GONE
        }
        // If not paid
        if (!user.preferences.voiceAbility?.isAvailable.flat()) {
          activateButton.visibility = View.VISIBLE
          tryNowButton.visibility = View.VISIBLE
          switchView.visibility = View.GONE
          cancelMessage.visibility = View.GONE
          purschaseDetails.visibility = View.VISIBLE
        } else {
          // INVISIBLE rather than GONE keeps the button's layout space in the paid layout.
          activateButton.visibility = View.INVISIBLE
          tryNowButton.visibility = View.GONE
          switchView.visibility = View.VISIBLE
          cancelMessage.visibility = View.VISIBLE
          purschaseDetails.visibility = View.GONE
        }
      }
    )


  }

  /**
   * Hides the entire screen, not only the button, when the store is unavailable.
   */
  override fun onShopClosed() {
    activateButton.isEnabled = false
    rootView?.visibility = View.GONE
  }

  override fun onShopOpen() {
    activateButton.isEnabled = true
    activateButton.text = "Activate Voice"
  }

  override fun onSkuError() {
    activateButton.isEnabled = false
    rootView?.visibility = View.GONE
    context?.let { EventsTracker.logEvent(it, AnalyticsEventType.SUBSCRIPTION_PURCHASE_ERROR) }
  }

  override fun onSkuLoaded(skuDetails: SkuDetails) {
    // Shows the price string exactly as the store formats it.
    totalTextView.text = skuDetails.price
  }

  /**
   * Reached only from the enable/disable text, whose listeners are attached only in the
   * isAvailable branch of onResume. It writes the flipped preference, shows the loading bar and
   * logs the matching analytics event. The returned Disposable comes from getUser.
   */
  fun set(value: Boolean): Disposable {
    return getUser { user ->
      val voice = user.preferences.voiceAbility!!
      val payload = voice.copy(enabled = value)
      val newPreference = user.preferences.copy(voiceAbility = payload)
      Command.userMutationQueue.emit(UpdateUserPreferences(newPreference))

      loadingBar.visibility = View.VISIBLE
      context?.let { context ->
          if (payload.enabled) {
            EventsTracker.logEvent(context, AnalyticsEventType.SYSTEM_CHIP_VOICE_ENABLED)
          } else {
            EventsTracker.logEvent(context, AnalyticsEventType.SYSTEM_CHIP_VOICE_DISABLED)
          }
        }
    }
  }

  /**
   * Logs the try event, then loads up to three of the user's latest completed quests through a
   * Firestore query wrapped in a Single. It builds a greeting from one of them, or a fallback
   * greeting if the load fails.
   */
  private fun onTryMokoVoiceClick() {
    context?.let { EventsTracker.logEvent(it, AnalyticsEventType.SYSTEM_CHIP_VOICE_TRY) }
    getUser { user ->
      val query = FirestoreClient.LastCompletedQuests(user.uid, 3)
      // Documents that fail to parse are reported and skipped
      Single.create<List<CompletedPhotoQuest>> { done ->
        query.get().addOnSuccessListener { snap ->
          val quests = snap.documents.mapNotNull { snapshot ->
            try { snapshot.toObject(CompletedPhotoQuest::class.java) } catch (exception: Exception) { Crashlytics.logException(exception); null }
          }
          done.onSuccess(quests)
        }.addOnFailureListener { e ->
          if (!done.isDisposed) done.onError(e)
        }
      }.subscribe({ completedQuests ->
        val message = if (completedQuests.isEmpty()) Say.just("Ou hey, ${user.name}! How is your ${Time.dayOfWeek()} ${Time.ofTheDay().toString().lowercase()}? Talk to you soon, okay?")
        else {
          // Picks one of the loaded quests at random and quotes its first capture's answer and its
          // timestamp.ago(60000L) text.
          val capture = completedQuests.random().userQuest.captures.first()
          Say.just("Ou hey, ${user.name}! How is your ${Time.dayOfWeek()} ${Time.ofTheDay().toString().lowercase()}? Forgot to mention - thank you for showing me ${capture.answer.lowercase()} ${capture.timestamp.ago(60000L)}! \uD83D\uDE43 Talk to you soon, okay?")
        }

        BootService.presentationEmitter.offer(PresentableExpression(message,
          MokoAnimation(BodyAnimation.WAVING, FaceAnimation.HappySurprise).asChain, true))
        // Audio is spoken here only while isAvailable is false; otherwise only the expression is
        // presented.
        if (!user.preferences.voiceAbility?.isAvailable.flat()) {
          SayController.speakAudio(message.message)
        }

      }, {
        // The error greeting picks one line. If user.timestamp is within two days, it is the
        // just-met line. Otherwise, if dustCilo equals 5, it is the energy-collector reminder.
        // Otherwise it is the voice-chip line. For example, a week-old user with dustCilo 5 gets
        // the reminder.
        val greeting = "Oh, hey ${user.name}! How is your ${Time.dayOfWeek()} ${Time.ofTheDay().toString()}? ${if(isWithin(user.timestamp.toJodaDateTime(), 2, TimeUnit.DAYS)) "Even though we just met, I already like you! Take some pretty photos for me, okay? \uD83D\uDE43  Talk to you soon!" else if (user.dustCilo == 5) "By the way, don't forget to collect your energy points. Your collector is full!" else "This Voice System Chip is so exciting! You can finally hear me! \uD83D\uDE43"}"
        val message = Say.just(greeting)
        BootService.presentationEmitter.offer(PresentableExpression(message,
          MokoAnimation(BodyAnimation.WAVING, FaceAnimation.HappySurprise).asChain, true))
        if (!user.preferences.voiceAbility?.isAvailable.flat()) {
          SayController.speakAudio(message.message)
        }
      })
    }
  }
}
