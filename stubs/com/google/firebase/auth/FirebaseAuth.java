// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth, not served): accounts
// kept in memory in this process; anonymous sign-in with a generated uid, Google-credential sign-in and linking,
// sign-out, and auth-state listeners called on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /** "provider:subject" of every credential signed in or linked -> the uid it belongs to. */
    private final Map<String, String> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The listener is called once with the current state, then after every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Signs in a new anonymous user (or keeps the anonymous user already signed in). */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            if (currentUser != null && currentUser.isAnonymous()) {
                return Tasks.forResult(result(currentUser));
            }
            user = new FirebaseUser(newUid(), null);
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(result(user));
    }

    /** Signs in the account the credential belongs to, creating it on first use. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        boolean changed;
        synchronized (this) {
            String uid = accounts.get(credential.key());
            if (uid == null) {
                uid = newUid();
                accounts.put(credential.key(), uid);
            }
            changed = currentUser == null || !currentUser.getUid().equals(uid);
            user = changed ? new FirebaseUser(uid, credential.getProvider()) : currentUser;
            currentUser = user;
        }
        if (changed) {
            notifyListeners();
        }
        return Tasks.forResult(result(user));
    }

    /** Only accounts made with an email and password can sign in so, and no such account is ever made here. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return Tasks.forException(new FirebaseException(
                "There is no user record corresponding to this identifier. The user may have been deleted."));
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            currentUser = null;
        }
        notifyListeners();
    }

    /** Links the credential to user (an anonymous user so becomes a permanent one). */
    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        synchronized (this) {
            String owner = accounts.get(credential.key());
            if (owner != null && !owner.equals(user.getUid())) {
                return Tasks.forException(new FirebaseException("This credential is already associated with a different user account."));
            }
            if (!user.isAnonymous()) {
                return Tasks.forException(new FirebaseException("User has already been linked to the given provider."));
            }
            accounts.put(credential.key(), user.getUid());
            user.linked(credential.getProvider());
        }
        return Tasks.forResult(result(user));
    }

    private static AuthResult result(final FirebaseUser user) {
        return () -> user;
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
