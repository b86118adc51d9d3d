// Stand-in for Firebase's iid.FirebaseInstanceId: the instance token is made once per install (a
// random UUID) and kept in the app's SharedPreferences; getInstanceId() answers with it.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** A completed task; listeners added with an Activity run on the main thread. */
    public Task<InstanceIdResult> getInstanceId() {
        Application app = currentApplication();
        if (app == null) {
            return Tasks.forException(new IllegalStateException("No application to keep the instance id in"));
        }
        synchronized (this) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(new InstanceIdResult(token));
        }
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
