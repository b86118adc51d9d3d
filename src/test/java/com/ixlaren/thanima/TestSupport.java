package com.ixlaren.thanima;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixlaren.thanima.session.SessionManager;
import com.journeyapps.barcodescanner.CaptureActivity;

import dmax.dialog.SpotsDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Starts the backend stand-in once per test JVM and drives the main looper while the app waits on it. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in (once per JVM) on its seed and points the app at it; call before the app's first request. */
    static void startBackend() {
        System.clearProperty(BackendServer.SEED_PROPERTY);
        BackendServer.start();
    }

    /**
     * The same, on the seed plus sellers and posts in Kollam for more than one page of each: 25
     * sellers ("Kollam Seller 01".."22" after the three) and 24 posts ("Kollam post 5".."24" before
     * the four, newest first).
     */
    static void startBackendWithMoreThanAPage() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(BackendServer.SEED_PATH)), StandardCharsets.UTF_8));
        for (int i = 1; i <= 22; i++) {
            String id = String.valueOf(200 + i);
            seed.getJSONArray("hotels").put(new JSONObject().put("hotelId", id).put("hotelName", String.format("Kollam Seller %02d", i))
                    .put("locationId", 3).put("logo", "").put("tables", new JSONArray().put(new JSONObject().put("tableUID", "K" + id))));
        }
        for (int i = 5; i <= 24; i++) {
            seed.getJSONArray("posts").put(new JSONObject().put("postId", i).put("hotelId", "201").put("locationId", 3)
                    .put("description", "Kollam post " + i).put("hotelLogo", "").put("postImage", "").put("likedBy", new JSONArray()));
        }
        File file = new File("target/more-than-a-page-seed.json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(BackendServer.SEED_PROPERTY, file.getPath());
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

    /** Logs in on the login screen as a user does and returns the home screen that the login opens. */
    static HomeActivity logInAndOpenHome(String userName, String password) {
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        logIn(login, userName, password);
        Intent home = awaitStarted(login, HomeActivity.class);
        assertNotNull(home);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    static void logIn(Activity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = started(activity, screen)) != null);
        return found[0];
    }

    /** The scanner that the activity started, set up as it was started. */
    static StartScanQRActivity scanner(Activity from) {
        return Robolectric.buildActivity(StartScanQRActivity.class, started(from, StartScanQRActivity.class)).setup().get();
    }

    /** Opens the scanner from the order home and hands it the camera's code; returns the intent it opens the table with. */
    static Intent scan(HomeActivity home, String code) {
        home.findViewById(R.id.qrCodeScanButton).performClick();
        StartScanQRActivity scanner = scanner(home);
        shadowOf(scanner).receiveResult(started(scanner, CaptureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code));
        assertTrue(scanner.isFinishing());
        return started(scanner, TableOrderActivity.class);
    }

    /** No progress dialog is left showing. */
    static void assertNoProgressDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SpotsDialog && dialog.isShowing());
        }
    }

    /** A session as a successful login leaves it, for tests that start behind the login screen. */
    static void loggedInAs(Activity activity, String userId, String userName, String userType) {
        new SessionManager(activity).createLoginSession(userId, userName, userType, "token");
    }
}
