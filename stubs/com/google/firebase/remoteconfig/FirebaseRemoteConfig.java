package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: there is no server, so a fetch succeeds with nothing new and
 * every value is answered from the defaults the app set (a missing key reads as "" / 0, as in
 * Firebase). Members carry the shrunk names their caller uses.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<>();

    /** getInstance(). */
    public static FirebaseRemoteConfig d() {
        return INSTANCE;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** The stand-in never fetches from a server, so the settings are not needed. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** fetch(): succeeds later on the main looper, as the real client delivers its result. */
    public Task<Void> b() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }

    /** activateFetched(): nothing is ever fetched, so there is nothing to activate. */
    public boolean a() {
        return false;
    }

    /** getString(key). */
    public String b(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** getLong(key). */
    public long a(String key) {
        try {
            return Long.parseLong(b(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
