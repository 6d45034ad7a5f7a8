/*
 * Drives the sign-in screen. onCreate builds a Google sign-in client that requests an ID token,
 * wipes stored users and wires three buttons, which either launch Google's sign-in intent or call
 * tryAnonymousLogin. Google results come back through onActivityResult and go to
 * Authenticator.googleLogin, while the anonymous path calls Authenticator.anonymousLogin, or
 * testLogin when isRunningOnTestLab is true. Each successful path ends in onAuthenticated, which
 * completes a shared CompletableSubject that probeLoginTimeouts watches for sixteen seconds, then
 * opens the intro or main screen. Subscriptions are split between a container cleared in onPause
 * and one cleared in onDestroy.
 */
package com.torvavo.moko.android.components.authentication

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.material.card.MaterialCardView
import com.google.firebase.analytics.FirebaseAnalytics
import com.torvavo.moko.R
import com.torvavo.moko.android.MainActivity
import com.torvavo.moko.android.components.intro.IntroActivity
import com.torvavo.moko.components.analytics.AnalyticsEventType
import com.torvavo.moko.components.analytics.EventsTracker
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.addTo
import com.torvavo.moko.extension.isRunningOnTestLab
import com.torvavo.moko.user.User

import com.google.android.gms.tasks.Task

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.CompletableSubject

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class AuthenticationActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var signinClient: GoogleSignInClient
    private lateinit var loadingBar: ProgressBar
    private lateinit var tryAgainButtonView: TextView
    lateinit var errorView: MaterialCardView
    private var gsoButton: SignInButton? = null
    private val disposables = CompositeDisposable()      //call dispose on this if the app is paused
    private val onDestroyDisposable = CompositeDisposable() //use this to dispose on destroy instead of on pause
    /**
     * Signals that a login finished. It is completed in onAuthenticated, and a completed subject
     * stays completed, so any later timeout probe ends at once with the success log.
     */
    private val complete = CompletableSubject.create()
    /**
     * It is built with no looper argument during construction, so it posts to the thread that
     * created the activity. The error consumers use it to change view visibility, because login
     * results can arrive on another thread; googleLogin's delay, for one, delivers on a background
     * scheduler.
     */
    val handler = Handler()

    /**
     * Requests an immersive full-screen layout with hidden navigation and lets the window extend
     * past the screen limits. onResume calls it, so the flags are set again each time the screen
     * returns to the front.
     */
    private fun hideSystemUI() {
        val decorView = getWindow().getDecorView()
        val uiOptions = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.setSystemUiVisibility(uiOptions)
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * Completing the subject first stops the timeout probe from reporting a failure. finish()
     * removes this screen, so back navigation does not return to sign-in.
     */
    private fun onAuthenticated(user: User) {
        FirebaseAnalytics.getInstance(this@AuthenticationActivity).logEvent("login", Bundle.EMPTY)
        complete.onComplete()
        // Users who have finished the intro go straight to MainActivity, and all others go to
        // IntroActivity.
        if (user.finishedIntro) {
            startActivity(Intent(this@AuthenticationActivity, MainActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this@AuthenticationActivity, IntroActivity::class.java))
            finish()
        }
    }

    /**
     * Waits up to 16 seconds for the subject to complete. If onAuthenticated has not run by then,
     * it shows a toast and records the timeout in Crashlytics and Analytics. The subscription
     * lives in disposables, so pausing the activity cancels the wait.
     */
    private fun probeLoginTimeouts() {
        complete.timeout(16, TimeUnit.SECONDS)
                .subscribe(Action { Log.d("AuthenticationActivity", "Login Complete Successfully!") },
                        Consumer<Throwable> {
                            // Only timeouts are reported, and any other error reaching this
                            // consumer is dropped without notice.
                            if (it is TimeoutException) {
                                applicationContext
                                        ?.apply {
                                            Toast.makeText(this, "Could not log in - try again?", Toast.LENGTH_SHORT).show()
                                        }
                                Crashlytics.logException(it)
                                FirebaseAnalytics.getInstance(this@AuthenticationActivity).logEvent("LOGIN_TIMEOUT", Bundle.EMPTY)
                            }
                        })
                .addTo(disposables)
    }

    /**
     * Shows the loader and starts the timeout probe before subscribing, so the 16-second window
     * covers the whole request.
     */
    fun tryAnonymousLogin() {
        loadingBar.visibility = View.VISIBLE
        probeLoginTimeouts()
        // When isRunningOnTestLab is true, Authenticator.testLogin replaces the anonymous request,
        // and its error path logs but does not show errorView.
        if (!isRunningOnTestLab(this)) {
            // These subscriptions go into onDestroyDisposable, so they survive onPause and are
            // dropped only when the activity is destroyed.
            Authenticator.anonymousLogin().subscribe(Consumer<User> {
                onAuthenticated(it)
                EventsTracker.logEvent(this, AnalyticsEventType.LOGIN_ANON)
            }, Consumer<Throwable> {
                handler.post { errorView.visibility = View.VISIBLE }
                Log.e("AuthenticationActivity", "Authentication Error ${it.message}")
                Crashlytics.logException(it)
            }).also { onDestroyDisposable.add(it) }
        } else {
            Authenticator.testLogin().subscribe(Consumer<User> {
                onAuthenticated(it)
            }, Consumer<Throwable> {
                Log.e("AuthenticationActivity", "Authentication Error ${it.message}")
                Crashlytics.logException(it)
            }).also { onDestroyDisposable.add(it) }
        }
    }

    /**
     * Handles the result of the intent started in onClick, and other request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {

            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            // A failed task whose ApiException carries status 12501 is treated as a user
            // cancellation. The loader is hidden, and no login or error view follows.
            if ((task.exception as? ApiException)?.statusCode == 12501) {
                loadingBar.visibility = View.GONE
                Crashlytics.log("User Cancelled Authentication")
                return
            }
            try {
                // getResult throws ApiException when the task failed, and the catch below logs it
                // to Logger and Crashlytics.
                val account = task.getResult(ApiException::class.java)!!
                // The user is delivered two seconds after the backend login emits. The
                // subscription sits in disposables, so an onPause before delivery cancels it.
                Authenticator.googleLogin(account)
                        .delay(2, TimeUnit.SECONDS)
                        .subscribe(
                                Consumer<User> {
                                    onAuthenticated(it)
                                    EventsTracker.logEvent(this, AnalyticsEventType.LOGIN_GOOGLE)
                                }, Consumer<Throwable> {
                                    handler.post { errorView.visibility = View.VISIBLE }
                                    Log.e("AuthenticationActivity", "Authentication Error ${it.message}")
                                    Crashlytics.logException(it)
                                }).addTo(disposables)
            } catch (e: ApiException) {
                Logger.e(e.message ?: "Cannot log in with google auth")
                Crashlytics.logException(e)
            }
        }

    }

    /**
     * Only the Google button is given this listener. It shows the loader and starts the sign-in
     * intent tagged with RC_SIGN_IN, whose result returns to onActivityResult.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.sign_in_button) {
            loadingBar.visibility = View.VISIBLE
            EventsTracker.logEvent(this, AnalyticsEventType.CLICK_LOGIN_GOOGLE)
            startActivityForResult(signinClient.signInIntent, RC_SIGN_IN)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.authentication_layout)
        val gsoBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        // The ID token requested here is carried in the account that onActivityResult passes to
        // Authenticator.googleLogin.
        gsoBuilder.requestIdToken(getString(R.string.default_web_client_id))
        val gso = gsoBuilder.build()

        signinClient = GoogleSignIn.getClient(this, gso)
        // Runs on every creation, before any login path can start.
        User.clearUsersFromLocalStorage(this)

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"AuthenticationActivity", null)

        loadingBar = findViewById(R.id.loading)
        errorView = findViewById(R.id.errorMessage)
        tryAgainButtonView = findViewById<TextView>(R.id.tryAgainButton)
                .also {
                    it.setOnClickListener {
                        // The retry button hides itself before starting the anonymous login again.
                        tryAgainButtonView.visibility = View.GONE
                        tryAnonymousLogin()
                    }
                }

        gsoButton = findViewById<SignInButton>(R.id.sign_in_button)
                .also {
                    it.setSize(SignInButton.SIZE_WIDE)
                    it.setOnClickListener(this@AuthenticationActivity)
                }

        findViewById<TextView>(R.id.anonSignin)
                .apply {
                    setOnClickListener {
                        EventsTracker.logEvent(context, AnalyticsEventType.CLICK_LOGIN_ANON)
                        tryAnonymousLogin()
                    }
                }

        // When isRunningOnTestLab is true, the anonymous path starts at once without a click.
        if (isRunningOnTestLab(this)) {
            tryAnonymousLogin()
        }
    }

    override fun onDestroy() {
        // clear() disposes every held subscription but leaves the container usable for later adds,
        // unlike dispose().
        onDestroyDisposable.clear()
        super.onDestroy()
    }

    override fun onPause() {
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }

    companion object {
        /**
         * Request code that ties the result in onActivityResult to the intent started in onClick.
         */
        private const val RC_SIGN_IN = 1192
    }
}
