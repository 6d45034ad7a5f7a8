// Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth, not served).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    /** null while the user is anonymous, else the provider signed in or linked with ("google.com"). */
    private String provider;
    private GetTokenResult token;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public synchronized boolean isAnonymous() {
        return provider == null;
    }

    synchronized void linked(String provider) {
        this.provider = provider;
        token = null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    /** An ID token for this user, reused until it expires (an hour) unless forceRefresh. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (token == null || forceRefresh || token.getExpirationTimestamp() * 1000 <= System.currentTimeMillis()) {
            token = GetTokenResult.issue(uid, provider == null ? "anonymous" : provider);
        }
        return Tasks.forResult(token);
    }
}
