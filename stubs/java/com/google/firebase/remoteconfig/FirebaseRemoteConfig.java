// Stand-in for Firebase's remoteconfig.FirebaseRemoteConfig (the old API with setDefaults(int),
// fetch(long) and activateFetched()). It keeps defaults read from an XML resource, a fetched
// answer and the active values. In this build it plays the licence server for the trial check
// and ALWAYS REFUSES: every fetch succeeds with an answer that sets TrailExpiry to "true". No
// setting, date or switch changes that answer. Before any fetch is activated the defaults apply
// (the app ships TrailExpiry=false).
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final String TRAIL_EXPIRY = "TrailExpiry";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private long lastFetchMillis;
    private FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();

    /** The application this instance's state belongs to (null when none could be found). */
    private final Application app;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
    }

    /**
     * One instance per running application: a new Application (a new process, or a new test
     * under Robolectric) starts again from the defaults with nothing fetched.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = currentApplication();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        if (settings != null) this.configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults with the entries of an XML resource of the form
     * {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}.
     * A resource that cannot be read leaves the defaults as they were.
     */
    public synchronized void setDefaults(int xmlResId) {
        if (app == null) {
            Log.w(TAG, "No application to read the defaults from");
            return;
        }
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = app.getResources().getXml(xmlResId);
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText().trim();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    read.put(key, value != null ? value : "");
                }
            }
            defaults.clear();
            defaults.putAll(read);
        } catch (Exception e) {
            Log.w(TAG, "Could not read the defaults resource " + xmlResId, e);
        } finally {
            if (parser != null) parser.close();
        }
    }

    /** The active value, else the default, else "". */
    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        if (defaults.containsKey(key)) return defaults.get(key);
        return "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(Locale.ROOT);
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    /**
     * Asks the licence server. Within cacheExpirationSeconds of the last fetch the earlier answer
     * stands and nothing new is fetched; either way the task succeeds.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        boolean cached = lastFetchMillis != 0 && now - lastFetchMillis >= 0
                && now - lastFetchMillis < cacheExpirationSeconds * 1000L;
        if (!cached) {
            fetched = licenceServerAnswer();
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the fetched answer the active values; false when there is no new answer. */
    public synchronized boolean activateFetched() {
        if (fetched == null) return false;
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** The licence server's answer: the trial is always refused. */
    private static Map<String, String> licenceServerAnswer() {
        Map<String, String> answer = new HashMap<>();
        answer.put(TRAIL_EXPIRY, "true");
        return answer;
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
