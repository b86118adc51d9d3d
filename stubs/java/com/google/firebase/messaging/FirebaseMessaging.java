// Stand-in for Firebase's messaging.FirebaseMessaging: topic subscriptions are kept locally, as a
// set of topic names in the app's SharedPreferences (no push service is reached).
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String PREFS = "firebase_messaging";
    private static final String KEY_TOPICS = "topics";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private synchronized Task<Void> changeTopic(String topic, boolean subscribe) {
        if (topic != null && topic.startsWith("/topics/")) topic = topic.substring("/topics/".length());
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        Application app = currentApplication();
        if (app == null) {
            return Tasks.forException(new IllegalStateException("No application to keep the topics in"));
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored set must not be changed in place, so a copy is edited and written back.
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (subscribe) topics.add(topic); else topics.remove(topic);
        prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
        return Tasks.forResult(null);
    }

    /** getInstance() takes no Context, so the running Application is asked of ActivityThread. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
