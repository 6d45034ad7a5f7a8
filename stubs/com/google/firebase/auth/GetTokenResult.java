// Stand-in for Firebase Authentication's GetTokenResult (com.google.firebase:firebase-auth, not served): an
// unsigned JWT naming the user, issued locally.
package com.google.firebase.auth;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Holds a token made on the device: an unsigned JWT with alg "none" and an empty signature, whose
 * exp is one hour after iat. Real Firebase ID tokens are signed and issued by Firebase's servers.
 */
public class GetTokenResult {

    private static final long LIFETIME_SECONDS = 3600;

    private final String token;
    private final long expiration;

    private GetTokenResult(String token, long expiration) {
        this.token = token;
        this.expiration = expiration;
    }

    static GetTokenResult issue(String uid, String signInProvider) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject firebase = new JsonObject();
        firebase.addProperty("sign_in_provider", signInProvider);
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", uid);
        claims.addProperty("user_id", uid);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + LIFETIME_SECONDS);
        claims.add("firebase", firebase);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String token = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return new GetTokenResult(token, now + LIFETIME_SECONDS);
    }

    public String getToken() {
        return token;
    }

    /** Seconds since the epoch. */
    public long getExpirationTimestamp() {
        return expiration;
    }
}
