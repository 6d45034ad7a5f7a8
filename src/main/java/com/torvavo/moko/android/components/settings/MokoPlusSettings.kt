/*
 * Builds the Moko Plus settings screen, which turns a language spinner pick into a stored
 * preference change. onCreateView loads the user, preselects the saved language and attaches a
 * listener. The listener reloads the user on every pick. With voice ability it queues the new
 * language and announces it; without it the spinner returns to English and Moko explains why. The
 * inflated view is cached and reused.
 */
package com.torvavo.moko.android.components.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.torvavo.moko.BootService
import com.torvavo.moko.Command
import com.torvavo.moko.R
import com.torvavo.moko.Store
import com.torvavo.moko.android.components.say.Say
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.components.actions.LanguageChangedAction
import com.torvavo.moko.components.animation.BodyAnimation
import com.torvavo.moko.components.animation.MokoAnimation
import com.torvavo.moko.components.animation.face.FaceAnimation
import com.torvavo.moko.components.say.PresentableExpression
import com.torvavo.moko.extension.HttpExtensions
import com.torvavo.moko.extension.Log
import com.torvavo.moko.user.Language
import com.torvavo.moko.user.User
import com.torvavo.moko.user.events.UpdateUserPreferences
import com.torvavo.moko.user.getBlockingUser

class MokoPlusSettings : ReactiveFragment() {
    /**
     * Holds the first inflated view, so later onCreateView calls return it instead of wiring a
     * second spinner.
     */
    private var rootView: View? = null
    private var languageSelector: Spinner? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView?.also { return it }

        val root = inflater.inflate(R.layout.settings_layout_moko_plus, container, false)

        val languageSelector: Spinner = root.findViewById<Spinner>(R.id.language_value)

        // Entries come from a string array, and Language.valueOf and the English lookups below
        // need them to match enum names.
        val adapter = ArrayAdapter.createFromResource(
            languageSelector.context,
            R.array.languages_array,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        languageSelector.adapter = adapter

        var user: User
        var language: Language? = null
        // If the blocking load fails, the Store user is used instead. With neither, the view is
        // cached and returned with no preselection or listener, so it stays unwired.
        try {
            user = getBlockingUser()
        } catch (e: Exception) {
            user = Store.currentUser ?: run {
                this.languageSelector = languageSelector
                this.rootView = root
                return root
            }
        }

        // An unknown or missing stored code leaves language null, so English is preselected.
        for (l in Language.entries) {
            if (l.code == user.preferences.language) {
                language = l
                break
            }
        }

        languageSelector.setSelection(
            adapter.getPosition((language ?: Language.English).toString())
        )

        languageSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // When no user can be had, the pick is ignored and the spinner keeps its new
                // position.
                val user = try { getBlockingUser() } catch (e: Exception) { Store.currentUser ?: return }
                if (user.preferences.voiceAbility != null &&
                    user.preferences.voiceAbility!!.isAvailable
                ) {
                    val languageName = parent!!.getItemAtPosition(position) as String
                    val selectedLanguage = Language.valueOf(languageName)
                    // Reselecting the stored language, including the spinner's callback for the
                    // preselected item, sends nothing.
                    if (user.preferences.language == selectedLanguage.code) return
                    val selectLanguage = UpdateUserPreferences(
                        user.preferences.copy(
                            language = selectedLanguage.code
                        )
                    )

                    // The update goes to the mutation queue before the action store, then an empty
                    // JSON object is posted to the cache endpoint.
                    Command.userMutationQueue.emit(selectLanguage)
                    BootService.actionsStore.offer(LanguageChangedAction(selectedLanguage))
                    val url = "https://functions.example/clearCache"
                    HttpExtensions.postJson(
                        url,
                        "{}",
                        { Log.d("speak", "Cache cleared") },
                        { Log.d("speak", "Cache cleared") })
                } else {
                    // Resetting to English fires this listener again with English's position, and
                    // this return ends that call, so the message shows once per rejected pick.
                    if (position == adapter.getPosition(Language.English.toString())) return
                    languageSelector.setSelection(adapter.getPosition(Language.English.toString()))
                    BootService.presentationEmitter.onNext(PresentableExpression(
                        Say.just("You need to Activate Plus features to choose languages"),
                        MokoAnimation(BodyAnimation.PLANT_A_PLANT, FaceAnimation.TeethSmile)
                    ))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        this.languageSelector = languageSelector
        this.rootView = root
        return root
    }
}
