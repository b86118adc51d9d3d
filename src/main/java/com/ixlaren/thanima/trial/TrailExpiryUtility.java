/*
 * Decides whether the trial has run out by comparing the current time with an expiry date read
 * from Firebase Remote Config, and refreshes that config in the background. The constructor
 * captures the current time and builds the expiry date from the active config values, and
 * isTrialExpired answers from those two. If at least five minutes have passed since the last
 * successful fetch stored in SessionManager, it also fetches, records the time, activates the
 * values and may open TrialExpiryActivity. Newly fetched dates affect the comparison only in a
 * later instance.
 */
package com.ixlaren.thanima.trial;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.session.SessionManager;

import java.util.Calendar;
import java.util.Date;

public class TrailExpiryUtility {

    private Calendar TODAY_DATE;
    private Calendar EXPIRED_DATE;

    private static final String TRAIL_EXPIRY ="TrailExpiry";
    private static final String TRAIL_EXPIRY_DATE ="TrailExpiryDate";
    private static final String TRAIL_EXPIRY_MONTH ="TrailExpiryMonth";
    private static final String TRAIL_EXPIRY_YEAR="TrailExpiryYear";

    private Activity activity;

    /**
     * In milliseconds, compared with the gap since the last stored fetch.
     */
    long minimumRequestDelay = 5*60*1000; //5mins
    /**
     * In seconds, as FirebaseRemoteConfig.fetch expects.
     */
    long cacheExpiration = 5*60;//5mins
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public TrailExpiryUtility(Activity activity){
        this.activity = activity;
        // Captured once, so each instance compares against the moment it was built.
        TODAY_DATE = Calendar.getInstance();
        EXPIRED_DATE = Calendar.getInstance();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults supply values before any fetch has been activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // If any of the three values fails to parse, set is skipped and EXPIRED_DATE keeps its
        // construction time, which is not before TODAY_DATE, so isTrialExpired returns false.
        // Otherwise the time is set to 00:00:00, so the trial counts as expired from the start of
        // the given day.
        try {
            EXPIRED_DATE.set(Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_YEAR)),
                    Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_MONTH)),
                    Integer.parseInt(mFirebaseRemoteConfig.getString(TRAIL_EXPIRY_DATE)), 0, 0, 0);
        }catch (Exception e){}
    }

    public boolean isTrialExpired(SessionManager session){
        boolean isTrainExpired = TODAY_DATE.after(EXPIRED_DATE);
        final SessionManager session1 = session;
        Date lastRequest = session1.getLastRequestDate();
        // abs also treats a clock set backwards as a gap. For example, a fetch three minutes ago
        // gives 180000 ms, below 300000, so no fetch starts.
        if (Math.abs((TODAY_DATE.getTimeInMillis() - lastRequest.getTime())) >= minimumRequestDelay) {
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                session1.putLastRequestDate();
                                mFirebaseRemoteConfig.activateFetched();
                                // Reads the newly activated TrailExpiry flag and opens the expiry
                                // screen only when it is true.
                                displayExpiryScreen();
                            }
                        }
                    });
        }
        return isTrainExpired;
    }

    private void displayExpiryScreen(){
        try {
            boolean trialExpiryNotification = mFirebaseRemoteConfig.getBoolean(TRAIL_EXPIRY);
            if (trialExpiryNotification) {
                Intent intent = new Intent(activity, TrialExpiryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e){}
    }

}
