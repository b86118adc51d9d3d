package com.ixlaren.thanima;

import android.os.Bundle;
import android.view.View;

/**
 * The seller's login: the customer login screen and flow, logging in with user type "Seller".
 */
public class HotelLoginActivity extends CustomerLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set before super.onCreate, which may already log in (extras from the registration screen)
        userType = "Seller";
        super.onCreate(savedInstanceState);
        // "change login type" goes back to the customer login that opened this screen
        changeLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
