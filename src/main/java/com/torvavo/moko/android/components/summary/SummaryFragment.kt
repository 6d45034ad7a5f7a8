/*
 * Builds the summary screen: a scroll view whose inner container receives the views of five
 * controllers, and each added child stays hidden until a fall-down animation finishes. User data
 * reaches the controllers through update(), which hands each one the new user and the previously
 * seen one before storing the new one. The user-update subscription only lives between onResume
 * and onPause. Greetings are sent to a publisher that the host must supply through
 * setGreetingTextPublisher.
 */
package com.torvavo.moko.android.components.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.torvavo.moko.R
import com.torvavo.moko.userUpdates
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.summary.character.CharacterStatsController
import com.torvavo.moko.android.components.summary.favorites.FavoritesController
import com.torvavo.moko.android.components.summary.finance.FinanceStatsController
import com.torvavo.moko.android.components.summary.primary.PrimaryStatsController
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.isRunningOnTestLab
import com.torvavo.moko.user.User
import com.torvavo.moko.user.getUser
import com.torvavo.moko.user.leveling.PureLeveling

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.PublishProcessor

class SummaryFragment : ReactiveFragment() {

    private var resumeCalled = false
    /**
     * Kept after the first inflation so later onCreateView calls return the same tree instead of
     * asking the controllers for new views.
     */
    internal var rootView: NestedScrollView? = null
    private val disposable = CompositeDisposable()

    private val primaryStatsController: PrimaryStatsController by lazy { PrimaryStatsController(context!!) }
    private val characterStatsController: CharacterStatsController by lazy { CharacterStatsController(context!!) }
    internal val financeController: FinanceStatsController by lazy { FinanceStatsController(context!!, activity as MainActivity) }
    private val favoritesController: FavoritesController by lazy { FavoritesController(context!!) }
    private val footerController: SummaryFragmentFooter by lazy { SummaryFragmentFooter(context!!) }

    /**
     * Starts as a default User, so the first update compares the real user against these defaults.
     */
    private var currentUser = User()
    private var greetingTextPublisher: PublishProcessor<String>? = null

    /**
     * Conditional lines go through given, and filterNotNull keeps only the non-null entries. The
     * four fixed lines and the EXP line are always in the list, so random() always has something
     * to pick from.
     */
    private fun updateGreeting() {
        getUser { user ->
            val messages = listOf(
                    "Did you know, I learn and become smarter every day?",
                    "Did you know, with every level I become more intelligent?",
                    "There are many secrets to be unlocked with new levels!",
                    "Here you can learn more about me!",
                    "Don't forget to collect energies!".given(user.dustCilo > 0),
                    "Don't forget to collect ${user.dustCilo} energies!".given(user.dustCilo > 0),
                    "Energy silo is full, don't forget to collect it!".given(user.dustCilo == 10),
                    "Only ${PureLeveling.experienceUntilNextLevel(user)}EXP until next level!",
                    "I want to travel more often, ${user.name}...".given(user.character.adventurous.value < 0.05),
                    "I am not feeling happy, ${user.name}...".given(user.character.happiness.value < 0.05),
                    "I am really really really hungry...".given(user.character.hungriness.value < 0.05),
                    "I am very hungry... Starving...".given(user.character.hungriness.value < 0.05),
                    "Don't you already know everything about me?".given(user.character.affection.value > 0.9),
                    "I am Dora the Explorer, haha!".given(user.character.adventurous.value > 0.7)
            ).filterNotNull()
            // If no publisher has been set yet, the greeting is dropped without any error.
            greetingTextPublisher?.onNext(messages.random())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) return rootView
        val result = inflater.inflate(R.layout.summary_fragment, container, false) as NestedScrollView
        val childContainer = result.findViewById<LinearLayout>(R.id.container)
        // Registered before any controller adds its view, so every child of the container gets the
        // animation.
        childContainer.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                if (child != null) {
                    // Hidden first so the child does not show in its final place before the
                    // animation starts. The end listener makes it visible again.
                    child.visibility = View.INVISIBLE
                    val animation =  AnimationUtils.loadAnimation(context, R.anim.fall_down_anim)
                    animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {}
                        override fun onAnimationStart(animation: Animation?) {}
                        override fun onAnimationEnd(animation: Animation?) { child.visibility = View.VISIBLE }
                    })
                    child.startAnimation(animation)
                }
            }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })

        primaryStatsController.requestView { childContainer.addView(it) }
        financeController.requestView { childContainer.addView(it) }
        characterStatsController.requestView { childContainer.addView(it) }
        favoritesController.requestView { childContainer.addView(it) }
        // The footer's callback also appends the version line. It then fetches the user once to
        // fill every controller, without waiting for a userUpdates emission.
        footerController.requestView {
            childContainer.addView(it)
            val bottomTextView = LayoutInflater.from(childContainer.context).inflate(R.layout.bottom_more_text, null, false)
            // Outside Test Lab the tag is empty, so the version text just ends with a trailing
            // space.
            val testLabTag = if (isRunningOnTestLab(bottomTextView.context!!)) "Test Lab" else ""
            bottomTextView.findViewById<TextView>(R.id.footer).text = "Moko AI Version 0.2.24 $testLabTag"
            childContainer.addView(bottomTextView)
            getUser { user -> update(user) }
        }

        rootView = result

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        primaryStatsController.onDestroy()
        financeController.onDestroy()
        characterStatsController.onDestroy()
    }

    override fun onPause() {
        resumeCalled = false
        super.onPause()
        financeController.onPause()
        // clear() rather than dispose() leaves the composite reusable, so onResume can add a fresh
        // subscription to it.
        disposable.clear()
    }

    override fun onResume() {
        super.onResume()
        // Subscribed again on each resume because onPause cleared the previous subscription.
        userUpdates.onMainThread { update(it) }.addTo(disposable)
        financeController.onResume()

        updateGreeting()

        // With the finances action, the view scrolls to y=500 after 950 ms. The ads button bounces
        // 400 ms later, which is 1350 ms after resume.
        val action = arguments?.getString("action")
        if (action == "INTENT_ACTION_OPEN_SUMMARY_FINANCES") {
            handler.postDelayed({
                rootView?.smoothScrollTo(0, 500)
                handler.postDelayed({ financeController.bounceAdsButton() }, 400)
            }, 950)
        }
    }

    /**
     * Must be called before onResume, otherwise the greeting chosen there is lost.
     */
    fun setGreetingTextPublisher(greetingTextPublisher: PublishProcessor<String>) {
        this.greetingTextPublisher = greetingTextPublisher
    }

    /**
     * Every controller receives the same previous user because currentUser is only replaced after
     * all four have run. The footer controller is not updated here.
     */
    fun update(user: User) {
        primaryStatsController.update(user, currentUser)
        financeController.update(user, currentUser)
        characterStatsController.update(user, currentUser)
        favoritesController.update(user, currentUser)
        currentUser = user
    }

}
