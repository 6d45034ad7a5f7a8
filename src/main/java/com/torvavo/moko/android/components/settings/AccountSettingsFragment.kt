/*
 * Settings section where the user edits their display name and picks the app language. The
 * inflated layout is cached in rootView, so views and listeners are bound only on the first
 * onCreateView. A save click runs the name through UserNameValidation. A valid name queues a
 * full-name mutation and a NameUpdatedAction, while each rejection reason maps to its own toast. A
 * spinner pick that changes the language code queues a preferences update, offers a
 * LanguageChangedAction and posts a cache-clear request, in that order.
 */
package com.torvavo.moko.android.components.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.actions.LanguageChangedAction
import com.torvavo.moko.components.actions.NameUpdatedAction
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.blockingUser
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.events.UpdateUserFullNameEvent
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.security.InvalidResult
import com.torvavo.moko.user.security.InvalidResultReason
import com.torvavo.moko.user.security.UserNameValidation
import com.torvavo.moko.user.security.ValidResult
import io.reactivex.android.schedulers.AndroidSchedulers

class AccountSettingsFragment : ReactiveFragment() {

    /**
     * Once set, onCreateView returns this as is, so the lateinit views below are assigned only on
     * the first call.
     */
    private var rootView: View? = null
    private lateinit var nameEdittext: EditText
    private lateinit var nameSave: TextView
    private lateinit var languageSelector: Spinner
    private lateinit var languageSave: TextView

    private fun hideSystemUI() {
        // Does nothing if the fragment has no activity at the moment, because activity is then
        // null.
        activity?.let { activity ->
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * Called from the save button's click listener.
     */
    private fun onUserNameUpdate(name: String): Unit {
        hideSystemUI()
        nameSave.text = "Saving..."
        // The button stays disabled while validation runs, so repeated taps cannot start
        // overlapping validations. Both the result and error paths re-enable it first.
        nameSave.isEnabled = false
        val subscription = UserNameValidation(name).observeOn(AndroidSchedulers.mainThread()).subscribe({
            nameSave.text = "Save"
            nameSave.isEnabled = true
            when (it) {
                is ValidResult -> {
                    // NameUpdatedAction receives the new name together with the name that getUser
                    // supplies for the current user.
                    getUser { user ->
                        BootService.actionsStore.offer(NameUpdatedAction(
                                name,
                                user.name
                        ))
                    }
                    Command.userMutationQueue.emit(UpdateUserFullNameEvent(name))
                    nameEdittext.setText(name)
                    Toast.makeText(this.context, "Successfully updated!", Toast.LENGTH_LONG).show()
                }
                is InvalidResult ->
                    when (it.reason) {
                        // Each known rejection reason gets its own toast. Any other reason falls
                        // through to the generic message in else.
                        InvalidResultReason.TooShort -> Toast.makeText(this.context, "Sorry, it's too short...", Toast.LENGTH_LONG).show()
                        InvalidResultReason.TooLong -> Toast.makeText(this.context, "Sorry, it's too long...", Toast.LENGTH_LONG).show()
                        InvalidResultReason.ContainsIllegalCharacters -> Toast.makeText(this.context, "Please use only English characters, okay?", Toast.LENGTH_LONG).show()
                        InvalidResultReason.Explicit -> Toast.makeText(this.context, "Ohhh mai ghaaad! No!", Toast.LENGTH_LONG).show()
                        InvalidResultReason.LowExplicit -> Toast.makeText(this.context, "Hmm... maybe a different name?", Toast.LENGTH_LONG).show()
                        else -> Toast.makeText(this.context, "Hm, I cannot update your name... Try a different one?", Toast.LENGTH_LONG).show()
                    }
            }
        }, {
            // The validation stream failed rather than rejecting the name. The button is restored,
            // the user is asked to retry later, and the throwable is reported to Crashlytics.
            nameSave.text = "Save"
            nameSave.isEnabled = true
            Toast.makeText(this.context, "Huh... I wasn't able to update your name. Try again later?", Toast.LENGTH_SHORT).show()
            Crashlytics.logException(it)
        })
        // Hands the subscription to ReactiveFragment's disposeOnDestroy.
        disposeOnDestroy(subscription)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Later calls reuse the cached view, which keeps listeners from being attached twice.
        if (rootView != null)
            return rootView
        rootView = inflater!!.inflate(R.layout.settings_layout_account_section, container, false)

        nameEdittext = rootView!!.findViewById(R.id.name_value) as EditText
        nameSave = rootView!!.findViewById(R.id.name_save) as TextView
        nameSave.setOnClickListener { onUserNameUpdate(nameEdittext.text.toString()) }

        languageSelector = rootView!!.findViewById(R.id.language_value) as Spinner

        val adapter = ArrayAdapter.createFromResource(languageSelector.context,
                R.array.languages_array, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        languageSelector.adapter = adapter

        // currentUser is captured once. The listener below copies its preferences for every
        // update, not preferences read later.
        val currentUser = blockingUser
        // The stored preference is a language code. It is mapped back to the enum and falls back
        // to English when no enum code matches it.
        val userLanguage = Language.values().find { language -> language.code == currentUser.preferences.language }
        languageSelector.setSelection(adapter.getPosition((userLanguage ?: Language.English).toString()))

        languageSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Starts at the stored code, so the spinner's first selection event matches it and is
            // ignored.
            private var currentLanguageCode = currentUser.preferences.language
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner entries must exactly match Language constant names. Otherwise
                // valueOf throws IllegalArgumentException.
                val language = Language.valueOf(parent!!.getItemAtPosition(position) as String)

                // The spinner can report the initial selection when it is first laid out. This
                // check stops that, or reselecting the current language, from emitting a preference
                // update.
                if (currentLanguageCode == language.code)
                    return
                currentLanguageCode = language.code

                // The updated preferences are queued before the action is offered and before the
                // cache-clear request is sent.
                Command.userMutationQueue.emit(UpdateUserPreferences(currentUser.preferences.copy(language = language.code)))
                BootService.actionsStore.offer(LanguageChangedAction(language))

                // Sends an empty JSON object. Both callbacks are empty, so the outcome of the
                // request is ignored.
                HttpExtensions.postJson("https://cloud-functions.example/clearCache",
                        "{}",
                        { },
                        { })
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // The name field is filled from getUser's callback rather than from currentUser.
        getUser { user ->
            nameEdittext.setText(user.name)
        }

        return rootView
    }
}
