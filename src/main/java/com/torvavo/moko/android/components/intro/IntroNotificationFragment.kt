/*
 * Runs a two-step intro screen. First, the user taps one of three cards to choose how often
 * notifications arrive. That emits a preferences update and swaps the cards for a name form. Then
 * the typed name is checked asynchronously, and once it passes or the check itself errors, a
 * full-name update is emitted and the host is told through eventDispatcher. Both steps push
 * mutations onto Command.userMutationQueue instead of changing the user directly, and the name
 * form only appears after a card is chosen.
 */
package com.torvavo.moko.android.components.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.crashlytics.android.Crashlytics
import com.google.android.material.button.MaterialButton
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.user.NotificationsFrequency
import com.torvavo.moko.user.events.UpdateUserFullNameEvent
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.security.InvalidResult
import com.torvavo.moko.user.security.InvalidResultReason
import com.torvavo.moko.user.security.UserNameValidation
import com.torvavo.moko.user.security.ValidResult
import com.torvavo.moko.user.security.ValidationResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject

class IntroNotificationFragment : ReactiveFragment() {

    /**
     * Set by the host; if it is null, finishing the name step still updates the user but sends no
     * event onward.
     */
    var eventDispatcher: Subject<IntroEvent>? = null

    private var rootView: View? = null

    lateinit var firstCard: CardView
    lateinit var secondCard: CardView
    lateinit var thirdCard: CardView
    lateinit var subtitleView: TextView
    lateinit var nameContainerView: LinearLayout
    lateinit var nameField: EditText
    lateinit var saveButton: MaterialButton
    lateinit var loadingBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the view built on an earlier call, so the lateinit fields are bound only once
        // and the same views, with whatever visibility the name step gave them, are reused.
        if(rootView != null) return rootView

        rootView = inflater.inflate(R.layout.fragment_intro_multi_choice, container, false)
        rootView?.let { view ->
            firstCard = view.findViewById(R.id.first_card)
            secondCard = view.findViewById(R.id.second_card)
            thirdCard = view.findViewById(R.id.third_card)
            nameContainerView = view.findViewById(R.id.nameContainer)
            nameField = view.findViewById(R.id.fullNameField)
            saveButton = view.findViewById(R.id.button)
            loadingBar = view.findViewById(R.id.loadingBar)
            subtitleView = view.findViewById(R.id.q1)

            // The card index is the position in the options list in onSelect: 0 means no
            // notifications, 1 some and 2 unlimited.
            firstCard.setOnClickListener { onSelect(it, 0) }
            secondCard.setOnClickListener { onSelect(it, 1) }
            thirdCard.setOnClickListener { onSelect(it, 2) }
            saveButton.setOnClickListener {
                onNameChosen(nameField.text.toString())
            }

            // Logged only when the layout is first inflated, since later calls leave at the early
            // return above.
            context?.apply {
                EventsTracker.logEvent(
                    context = this,
                    event = AnalyticsEventType.TUTORIAL_NOTIFICATION_SCREEN)
            }
        }
        return rootView
    }

    fun onSelect(view: View, index: Int) {
        // The preference is saved and the screen switched only after the 200 ms grow animation
        // ends; the card is not scaled back afterwards.
        view.animate().scaleY(1.15f).scaleX(1.15f).setDuration(200L).withEndAction {
            getUser { user ->
                val options = listOf(
                    NotificationsFrequency.NO_NOTIFICATIONS,
                    NotificationsFrequency.SOME_NOTIFICATIONS,
                    NotificationsFrequency.UNLIMITED_NOTIFICATIONS
                )
                // Copies the loaded preferences with only the frequency changed, so every other
                // preference field keeps the value getUser supplied.
                Command.userMutationQueue.emit(UpdateUserPreferences(user.preferences.copy(notificationsFrequency = options[index])))
                firstCard.visibility = View.GONE
                secondCard.visibility = View.GONE
                thirdCard.visibility = View.GONE
                nameContainerView.visibility = View.VISIBLE
                subtitleView.text = "How would you like Moko to call you?"
                context?.let { context ->
                    EventsTracker.logEvent(context, AnalyticsEventType.TUTORIAL_NAME_SCREEN)
                }
            }

        }.start()
    }

    private fun onNameChosen(fullName: String) {
        // Deferred so it runs only after validation answers; both the success and the error
        // consumer call it.
        val click = {
            Command.userMutationQueue.emit(UpdateUserFullNameEvent(fullName))
            eventDispatcher?.onNext(NotificationFrequencySelectedEvent)
            Unit
        }
        // While the check runs the button is invisible, so it takes no clicks and cannot start a
        // second validation.
        loadingBar.visibility = View.VISIBLE
        saveButton.visibility = View.INVISIBLE
        // Results are observed on the main thread because every callback touches views or shows
        // toasts.
        disposeOnDestroy(UserNameValidation(fullName)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { validationResult: ValidationResult ->
                loadingBar.visibility = View.GONE
                saveButton.visibility = View.VISIBLE
                when (validationResult) {
                    is ValidResult -> {
                        // For example, a valid name scoring 0.8 gets the extra toast before it is
                        // saved, while one scoring exactly 0.7 is saved silently.
                        if (validationResult.sentimentScore > 0.7) {
                            Toast.makeText(context, "🙃 $fullName - I like it!", Toast.LENGTH_SHORT).show()
                        }
                        click()
                    }
                    is InvalidResult -> {
                        // Invalid names are never emitted; the button has already been made
                        // visible again, so the user can edit the field and retry.
                        when (validationResult.reason) {
                            InvalidResultReason.Explicit -> Toast.makeText(context, "Wah... 🤭 No, no, no!", Toast.LENGTH_LONG).show()
                            InvalidResultReason.TooShort -> Toast.makeText(context, "Hm, that's too short name...", Toast.LENGTH_LONG).show()
                            InvalidResultReason.TooLong -> Toast.makeText(context, "Cool... That's a long name! Maybe a nickname?", Toast.LENGTH_LONG).show()
                            InvalidResultReason.ContainsIllegalCharacters -> Toast.makeText(context, "Please use only English characters, okay?", Toast.LENGTH_LONG).show()
                            InvalidResultReason.LowExplicit -> Toast.makeText(context, "Hm... 😤 Maybe a different name?", Toast.LENGTH_LONG).show()
                            else -> Toast.makeText(context, "Hm, I cannot update your name... Try a different one?", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }, Consumer { t: Throwable ->
                click()
                // The name was already saved and the intro advanced by the call above, even though
                // the check failed; the throwable is then only reported.
                Crashlytics.logException(t)
            }))
    }
}
