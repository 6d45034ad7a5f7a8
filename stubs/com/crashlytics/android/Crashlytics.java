// Stand-in for Fabric Crashlytics' com.crashlytics.android.Crashlytics (com.crashlytics.sdk.android:crashlytics,
// not served): writes what it is given to the Android log (tag "Crashlytics"); never throws.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, "key " + key + " = " + value);
    }
}
