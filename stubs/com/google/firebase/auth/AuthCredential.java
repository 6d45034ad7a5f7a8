// Stand-in for Firebase Authentication's AuthCredential (com.google.firebase:firebase-auth, not served): names an
// account of a provider (the provider's subject id).
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String subject;

    AuthCredential(String provider, String subject) {
        this.provider = provider;
        this.subject = subject;
    }

    public String getProvider() {
        return provider;
    }

    String key() {
        return provider + ":" + subject;
    }
}
