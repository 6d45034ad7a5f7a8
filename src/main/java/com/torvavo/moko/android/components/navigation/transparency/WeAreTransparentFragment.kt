/*
 * Shows the transparency screen and pushes its greeting text into a PublishProcessor handed in
 * from outside. Call setGreetingTextPublisher before the fragment resumes, because each onResume
 * emits the greeting through whatever publisher is stored at that moment. The view is inflated
 * once and reused on later onCreateView calls.
 */
package com.torvavo.moko.android.components.navigation.transparency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor

class WeAreTransparentFragment : ReactiveFragment() {

    private val disposable = CompositeDisposable()

    /**
     * While this is null, updateGreeting emits nothing.
     */
    private var greetingTextPublisher: PublishProcessor<String>? = null

    private var rootView: View? = null

    private fun updateGreeting() {
        greetingTextPublisher?.onNext("We value transparency \uD83D\uDC81\u200D\u2640\uFE0F")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView.let {
            if (it != null) {
                return@let it
            }

            val view = inflater.inflate(R.layout.transparency_fragment, container, false)

            rootView = view

            view
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()

        // A PublishProcessor keeps no past values, so the greeting is sent again on every resume,
        // letting current subscribers receive it each time the screen returns to the foreground.
        updateGreeting()
    }

    override fun onPause() {
        super.onPause()

        disposable.dispose()
    }

    /**
     * The processor is only stored here, with no emission, so the first greeting goes out on the
     * next onResume.
     */
    fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
        this.greetingTextPublisher = greetingTextPublisher
    }

    private fun String.given(boolean: Boolean) = if (boolean) {
        this
    } else {
        null
    }
}
