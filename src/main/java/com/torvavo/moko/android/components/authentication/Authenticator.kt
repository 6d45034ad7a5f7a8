/*
 * Signs users in through Firebase Authentication (anonymously, with a Google account, or with a
 * fixed email account) and turns each sign-in Task into an RxJava Single<User>. Each login method
 * passes its Firebase task and the Single's emitter to completeAuthentication, which loads the
 * User on success and emits the error on failure. Linking an anonymous account to Google takes two
 * calls in order: linkToGoogle opens the Google sign-in screen, then onLinkToGoogleResult reads
 * the returned Intent and links the credential. isAuthenticated, uid and logout read or clear the
 * shared FirebaseAuth session.
 */
package com.torvavo.moko.android.components.authentication

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.GoogleAuthProvider
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.crashlytics.android.Crashlytics
import com.torvavo.moko.R
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toMaybe
import com.torvavo.moko.user.User

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer

object Authenticator {

    /**
     * Subscribing and observing are both pinned to the main thread, so the emitter is created and
     * the User is delivered there.
     */
    fun anonymousLogin(): Single<User> = Single.create(SingleOnSubscribe<User> {
        completeAuthentication(FirebaseAuth.getInstance().signInAnonymously(), it) })
    .subscribeOn(AndroidSchedulers.mainThread())
    .observeOn(AndroidSchedulers.mainThread())

    // Resolves the signed-in uid (from the result or the current session) and loads its User
    internal fun completeAuthentication(task: Task<AuthResult>, done: SingleEmitter<User>) {
        task.addOnCompleteListener(OnCompleteListener<AuthResult> {
            // A successful sign-in always emits a User, even if loading fails. With no uid it
            // emits an empty User(), and with a uid it emits a bare User(uid) after three failed
            // loads (one try plus two retries).
            if (it.isSuccessful) {
                (it.result?.user?.uid ?: FirebaseAuth.getInstance().uid)?.let { uid ->
                    User.get(uid)
                            .retry(2L)
                            .subscribe(Consumer<User> { done.onSuccess(it) }, Consumer<Throwable> { Crashlytics.log("Authenticated. Has uid. But cannot getUser!"); done.onSuccess(User(uid)) })
                }.orElse { Crashlytics.log("Authenticated but no UID!"); done.onSuccess(User()) }
            } else {
                // Only a failed task reaches onError. A null exception is replaced so the Single
                // still terminates.
                done.onError(it.exception ?: IllegalStateException("Sign-in failed"))
            }
        })
    }


    /**
     * The Google ID token becomes a Firebase credential.
     */
    fun googleLogin(account: GoogleSignInAccount): Single<User> = Single.create(SingleOnSubscribe<User>({
            val credential = GoogleAuthProvider.getCredential(account.idToken, null)
            completeAuthentication(FirebaseAuth.getInstance().signInWithCredential(credential), it)

        })
    )

    fun isAuthenticated(): Boolean = FirebaseAuth.getInstance().currentUser.notNull()
    fun uid(): String {
        // Calling this while signed out throws IllegalArgumentException, so the !! below never
        // sees a null uid.
        require(isAuthenticated())
        return FirebaseAuth.getInstance().uid!!
    }


    /**
     * The result comes back to the activity's onActivityResult under request code 4001. Its Intent
     * is what onLinkToGoogleResult expects.
     */
    fun linkToGoogle(activity: Activity) = activity.startActivityForResult(
        GoogleSignIn.getClient(activity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(activity.getString(R.string.default_web_client_id))
            .build()
        )
        .signInIntent, 4001
    )


    fun onLinkToGoogleResult(
        intent: Intent?
    ): Maybe<AuthResult> {
        // An ApiException is logged and reported instead of propagating, and Maybe.empty() comes back. That is the
        // same value returned when fAuth.currentUser is null or it.isAnonymous is false.
        return try {
            // getResult throws ApiException when the Google sign-in failed or was cancelled, which
            // the catch below handles.
            val account = GoogleSignIn.getSignedInAccountFromIntent(intent)
                .getResult(ApiException::class.java)!!
            val credential = GoogleAuthProvider.getCredential(account.idToken, null)

            val fAuth = FirebaseAuth.getInstance()
            fAuth.currentUser?.let {
                // Linking attaches Google to the existing anonymous account rather than creating a
                // new one.
                if (it.isAnonymous) it.linkWithCredential(credential).toMaybe()
                else {
                   Crashlytics.log("User (${it.uid}) tried to link to Google, but not Anonymous!")
                   Maybe.empty()
                }
            }  ?: Maybe.empty()


        } catch (exception: ApiException) {Logger.e(exception.message ?: "Cannot log in with google auth");
    Crashlytics.logException(exception);
    Maybe.empty() }
    }

    /**
     * Unlike anonymousLogin, no schedulers are set here.
     */
    fun testLogin(): Single<User> = Single.create(SingleOnSubscribe<User> {
        completeAuthentication(FirebaseAuth.getInstance().signInWithEmailAndPassword("test.user@app.example", "TEST_USER_PASSWORD"), it) })


    /**
     * After this, isAuthenticated returns false and uid() throws.
     */
    fun logout() = FirebaseAuth.getInstance().signOut()
}
