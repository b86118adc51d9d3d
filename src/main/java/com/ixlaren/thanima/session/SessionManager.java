/*
 * Keeps the signed-in user's session in a private SharedPreferences file, written through one
 * shared Editor that is committed after each change. A login stores the id, name, type, FCM token
 * and login time. Screens read these back as strings through getUserDetails, and the same map
 * feeds the logout request. checkLogin runs the trial check and then sends a signed-out user to
 * CustomerLoginActivity. Logout wipes the file only after the server answers, and the stored
 * last-fetch time lets TrailExpiryUtility space out its remote fetches.
 */
package com.ixlaren.thanima.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ixlaren.thanima.CustomerLoginActivity;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.UserRequest;
import com.ixlaren.thanima.trial.TrailExpiryUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionManager {

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    /**
     * Public so callers can look up entries of the getUserDetails map by these names; KEY_ADDRESS
     * and KEY_NEXT_REQUEST_DATE are read only through their own getters.
     */
    public static final String KEY_NAME = "userName";
    public static final String KEY_ID = "userId";
    public static final String KEY_TYPE = "userType";
    public static final String KEY_FCM = "fcmRegistration";
    public static final String KEY_LOCATION_ID = "locationId";
    public static final String KEY_LOCATION_NAME = "locationName";
    public static final String KEY_ADDRESS = "cusAddress";
    /**
     * Holds the epoch-millisecond time of the last successful remote-config fetch, written by
     * putLastRequestDate and read by getLastRequestDate.
     */
    public static final String KEY_NEXT_REQUEST_DATE = "nextRequestDate";
    public static final String LOGIN_TIMER = "loginTime";

    public static final String KEY_IS_SHOW_MESSAGE = "isShowPopupMessage";

    /**
     * Used to open the preference file, to start the login screen and to finish itself after
     * logout.
     */
    private Activity activity;
    private static final String PREF_NAME = "THANIMASession";


    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Constructor
    public SessionManager(Activity activity) {
        this.activity = activity;
        pref = this.activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the object's life, so puts from any method collect on it until
        // the next commit; each writer commits right after its puts.
        editor = pref.edit();
    }

    public void updateFCMKey(String FCMKey)
    {
        editor.putString(SessionManager.KEY_FCM, FCMKey);
        // commit writes synchronously, so the new token is stored before the method returns.
        editor.commit();
    }


    public void createLoginSession(String userId, String userName, String userType, String fcmKey){
        // This flag is what isLoggedIn, and so checkLogin, tests; it stays true until logout
        // clears the file.
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_ID, userId);
        editor.putString(KEY_NAME, userName);
        editor.putString(KEY_TYPE, userType);
        editor.putString(KEY_FCM, fcmKey);

        long timer = System.currentTimeMillis();

        editor.putLong(LOGIN_TIMER, timer);

        // commit changes
        editor.commit();
    }




    /**
     * Builds a fresh map on each call. Missing string entries come back as null, while a missing
     * location id or login time yields "0" because the numbers are turned into strings by
     * concatenation. The address is not included; use getCustomerAddress.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_TYPE, pref.getString(KEY_TYPE, null));
        user.put(KEY_FCM, pref.getString(KEY_FCM, null));
        user.put(KEY_LOCATION_ID, "" + pref.getInt(KEY_LOCATION_ID, 0));
        user.put(KEY_LOCATION_NAME, pref.getString(KEY_LOCATION_NAME, null));
        user.put(LOGIN_TIMER, "" + pref.getLong(LOGIN_TIMER, 0));
        return user;
    }

    public void checkLogin() {
        // The trial check only starts an async fetch, so the login redirect below does not wait on
        // it.
        TrailExpiryUtility trailExpiryUtility = new TrailExpiryUtility(activity);
        trailExpiryUtility.isTrialExpired(this);
        if (!this.isLoggedIn()) {
            Intent loginIntent = new Intent(activity, CustomerLoginActivity.class);
            // The current activity is not finished here, unlike after logout.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(loginIntent);
        }
    }


    /**
     * Shows the dialog and sends the id, the mapped user type and the FCM token; both callbacks
     * dismiss the dialog. Pass the map from getUserDetails so the keys match.
     */
    public void logoutRequestToServer(APInterface api, final AlertDialog progressDialog, HashMap<String, String> user) {
        progressDialog.show();

        UserRequest logOutRequest = new UserRequest(
                user.get(KEY_ID),
                Constants.getUserTypeValue(user.get(KEY_TYPE)),
                user.get(KEY_FCM)
        );

        Call<CommonResponse> call = api.sendLogOutRequest(logOutRequest);

        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressDialog.dismiss();

                    // Runs for any server response and clears the whole file, including location,
                    // address, popup flag and last-fetch time, not just the login keys.
                    editor.clear();
                    editor.commit();
                    Intent loginIntent = new Intent(activity, CustomerLoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(loginIntent);
                    activity.finish();
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On network failure the session stays intact, so the user stays signed in and can
                // try again.
                call.cancel();
                progressDialog.dismiss();
                Log.e("Log out @ ", "Network connection failed...");
                Toast.makeText(activity, "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }



    /**
     * With no saved value the result is the epoch (time 0), so the gap to now is far over five
     * minutes and the first trial check always fetches.
     */
    public Date getLastRequestDate(){
        long timer=0;
        if (pref.contains(KEY_NEXT_REQUEST_DATE))
             timer = pref.getLong(KEY_NEXT_REQUEST_DATE, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timer);
        return cal.getTime();
    }


    public void putLastRequestDate(){
        long timer =  Calendar.getInstance().getTimeInMillis();
        editor.putLong(KEY_NEXT_REQUEST_DATE, timer);
        editor.commit();
    }
    /**
     * The id is stored as an int; getUserDetails returns it as a string.
     */
    public void putLocationDetails(int locId, String locName) {
        editor.putInt(KEY_LOCATION_ID, locId);
        editor.putString(KEY_LOCATION_NAME, locName);
        editor.commit();
    }

    public void putCustomerAddress(String address) {
        editor.putString(KEY_ADDRESS, address);
        editor.commit();
    }

    public void putMessagePopUpNeedToShow(boolean show) {
        editor.putBoolean(KEY_IS_SHOW_MESSAGE, show);
        editor.commit();
    }

    public boolean isMessagePopUpNeedToShow() {
        // Defaults to false, so the popup stays hidden until putMessagePopUpNeedToShow(true) is
        // called.
        return pref.getBoolean(KEY_IS_SHOW_MESSAGE, false);
    }

    public String getCustomerAddress() {
       // Returns an empty string, not null, when no address is saved.
       return  pref.getString(KEY_ADDRESS, "");
    }

}
