/*
 * Shows the trial expiry layout; TrailExpiryUtility starts it when the remote TrailExpiry flag is
 * true.
 */
package com.ixlaren.thanima.trial;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlaren.thanima.R;

public class TrialExpiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_expiry);
    }
}
