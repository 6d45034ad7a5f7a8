// Stand-in for Firebase Authentication's GoogleAuthProvider (com.google.firebase:firebase-auth, not served): a
// credential from a Google Sign-In ID token names the Google account by the token's "sub" claim.
package com.google.firebase.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER_ID, idToken != null ? subjectOf(idToken) : accessToken);
    }

    /** The "sub" claim of a JWT, or the token itself when it is not one. */
    private static String subjectOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length >= 2) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
                JsonElement sub = claims.get("sub");
                if (sub != null && sub.isJsonPrimitive()) {
                    return sub.getAsString();
                }
            } catch (RuntimeException ignored) {
                // not a JWT: the token itself names the account
            }
        }
        return idToken;
    }
}
