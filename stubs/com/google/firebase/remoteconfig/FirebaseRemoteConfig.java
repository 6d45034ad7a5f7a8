// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config, not served):
// there is no config server, so a fetch brings no values and the in-app defaults stay in force.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Replaces the defaults; every value is kept as its string form. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            if (entry.getValue() != null) {
                this.defaults.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return Tasks.forResult(null);
    }

    /** Succeeds with no values: there is no server to fetch from. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** False: no fetched values to make active, the defaults stay in force. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public Task<Boolean> fetchAndActivate() {
        fetch();
        return activate();
    }

    private String value(String key) {
        return defaults.get(key);
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    public long getLong(String key) {
        String value = value(key);
        try {
            return value != null ? Long.parseLong(value.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        String value = value(key);
        try {
            return value != null ? Double.parseDouble(value.trim()) : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null && TRUE.matcher(value.trim().toLowerCase(Locale.ROOT)).matches();
    }
}
