// Stand-in for Firebase Remote Config: no config server here, so it keeps the defaults the app
// sets and hands them back; fetchAndActivate completes at once with nothing new activated.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        if (values != null) {
            defaults.putAll(values);
        }
        return new Task<>(null, null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, null);
    }

    public synchronized String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
