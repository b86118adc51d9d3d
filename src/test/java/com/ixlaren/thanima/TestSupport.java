package com.ixlaren.thanima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlaren.thanima.session.SessionManager;

import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in once per test JVM and drives the main looper while the app waits on it. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in (once per JVM) and points the app at it; call before the app's first request. */
    static void startBackend() {
        BackendServer.start();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), at most 15 s. */
    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Lets pending replies land for a while when there is nothing specific to wait for. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Posts a JSON body to the backend stand-in as the app does, for checking what the server holds. */
    static JSONObject call(String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The intent among those the activity started that opens the given screen, or null. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Sets the screen up with replies held on the main queue's lock until its window is shown: on a
     * device the first frame (and the options menu that a reply may close) comes long before a
     * reply, while the in-process stand-in answers during the start.
     */
    static <T extends Activity> T setupBeforeReplies(ActivityController<T> controller) {
        synchronized (Looper.getMainLooper().getQueue()) {
            controller.setup();
        }
        return controller.get();
    }

    /** A session as a successful login leaves it, for tests that start behind the login screen. */
    static void loggedInAs(Activity activity, String userId, String userName, String userType) {
        new SessionManager(activity).createLoginSession(userId, userName, userType, "token");
    }
}
