package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging on the device. The topics this device is subscribed to are
 * kept in the current application's SharedPreferences (so a new install starts with none). The
 * first getInstance() in a process starts FcmSendEndpoint, the stand-in of the FCM server's send
 * API, which shows a message sent to one of these topics as a system notification.
 */
public class FirebaseMessaging {

    private static final String PREFS_NAME = "com.google.firebase.messaging.topics";
    private static final String KEY_TOPICS = "topics";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
            FcmSendEndpoint.start();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        SharedPreferences prefs = prefs(ActivityThread.currentApplication());
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return Tasks.forResult(null);
    }

    /** Whether the device of this application is subscribed to topic. */
    static boolean isSubscribed(Context context, String topic) {
        return prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()).contains(topic);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
