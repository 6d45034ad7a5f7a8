package com.torvavo.moko.android.components.authentication

import android.app.Activity
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.b_2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.d_2
import com.torvavo.moko.R
import com.torvavo.moko.extension.Logger
import com.torvavo.moko.extension.notNull
import com.torvavo.moko.extension.orElse
import com.torvavo.moko.extension.toMaybe
import com.torvavo.moko.user.User

import d.e.b.b.i.e_2
import d.e.b.b.i.k_2

import g.d.b0.b.a
import g.d.l_2
import g.d.w
import g.d.x
import g.d.z

object Authenticator {

    fun anonymousLogin(): w<User> = w.a(z<User> {
        completeAuthentication(FirebaseAuth.getInstance().c(), it) })
    .b(a.a())
    .a(a.a())

    // Resolves the signed-in uid (from the result or the current session) and loads its User
    internal fun completeAuthentication(task: k_2<d_2>, done: x<User>) {
        task.a(e_2<d_2> {
            // After this check the emitter always receives a User: the loaded one, a bare
            // User(uid) when loading fails, or User() when no uid is found, so a profile error
            // never fails the login.
            if (it.e()) {
                (it.b()?.user?.j() ?: FirebaseAuth.getInstance().a())?.let { uid ->
                    User.get(uid)
                            .a(2L)
                            .a(g.d.f0.e_2<User> { done.onSuccess(it) }, g.d.f0.e_2<Throwable> { com.crashlytics.android.a.a("Authenticated. Has uid. But cannot getUser!"); done.onSuccess(User(uid)) })
                }.orElse { com.crashlytics.android.a.a("Authenticated but no UID!"); done.onSuccess(User()) }
            }
        })
    }


    fun googleLogin(account: GoogleSignInAccount): w<User> = w.a(z<User>({
            val credential = com.google.firebase.auth.w.a(account.p(), null)
            completeAuthentication(FirebaseAuth.getInstance().a(credential), it)

        })
    )

    /**
     * Read from FirebaseAuth on every access, never cached.
     */
    val isAuthenticated: Boolean get() = FirebaseAuth.getInstance().b().notNull()
    fun uid(): String {
        // Callers must check isAuthenticated first, or require throws IllegalArgumentException.
        require(isAuthenticated)
        return FirebaseAuth.getInstance().a()!!
    }


    /**
     * 4001 is the request code; match it in onActivityResult before handing that Intent to
     * onLinkToGoogleResult.
     */
    fun linkToGoogle(activity: Activity) = activity.startActivityForResult(
        com.google.android.gms.auth.api.signin.a.a(activity,
            GoogleSignInOptions.a(GoogleSignInOptions.o)
            .a(activity.getString(R.string.default_web_client_id))
            .a()
        )
        .h(), 4001
    )


    fun onLinkToGoogleResult(
        intent: Intent?
    ): l_2<d_2> {
        // A b_2 is logged and reported instead of propagating, and l_2.b() comes back. That is the
        // same value returned when fAuth.b() is null or it.k() is false.
        return try {
            val account = com.google.android.gms.auth.api.signin.a.a(intent)
                .a(b_2::class.java)!!
            val credential = com.google.firebase.auth.w.a(account.p(), null)

            val fAuth = FirebaseAuth.getInstance()
            fAuth.b()?.let {
                if (it.k()) it.a(credential).toMaybe()
                else {
                   com.crashlytics.android.a.a("User (${it.j()}) tried to link to Google, but not Anonymous!")
                   l_2.b()
                }
            }  ?: l_2.b()


        } catch (exception: b_2) {Logger.e(exception.message ?: "Cannot log in with google auth");
    com.crashlytics.android.a.a(exception);
    l_2.b() }
    }

    fun testLogin(): w<User> = w.a(z<User> {
        completeAuthentication(FirebaseAuth.getInstance().a("test.user@app.example", "TEST_USER_PASSWORD"), it) })


    fun logout() = FirebaseAuth.getInstance().d()
}
