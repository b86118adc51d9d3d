/*
 * Signs a customer in by posting the entered credentials, the Firebase instance token and the app
 * version code to the server, then clearing local data, storing a session and opening the home
 * screen on success. A login tap, or arriving from the registration screen with credentials in the
 * extras, runs checkLoginPreCheck, which waits for the token and only then validates the fields
 * and calls checkLogin. A popup lets the user request a reset by posting a four-digit code
 * generated on the device for the chosen user type. Both network calls share one lazily created
 * Volley queue and one tag, and onStop cancels them along with the progress dialog. Lost
 * connectivity is reported with a snackbar while the activity is resumed.
 */
package com.ixlaren.thanima;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.receiver.ConnectivityReceiver;
import com.ixlaren.thanima.receiver.MyApplication;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that, once registered with MyApplication in onResume,
 * network changes arrive in onNetworkConnectionChanged.
 */
public class CustomerLoginActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Progress dialog shown at the start of each request and dismissed on every success, failure
     * and exception path that follows.
     */
    private AlertDialog pd;
    EditText userNameInput, passwordInput;
    Button login, register;
    TextView changeLoginType, forgetPassword, loginErrorMsg;
    /**
     * Created on the first request by either changeForgetPasswordRequest or checkLogin, then
     * reused for all later requests.
     */
    RequestQueue requestQueue;

    /**
     * A plain Object used only by identity as the Volley tag, so cancelAll(TAG) in onStop removes
     * both login and reset requests; being static, it is shared by every instance of this
     * activity.
     */
    private final static Object TAG = new Object();
    /**
     * Always "Customer" on this screen; it is converted with Constants.getUserTypeValue before
     * being sent.
     */
    String userType = "Customer";
    /**
     * Starts empty and is filled only when the spinner reports a selection; the reset click
     * rejects the request when its converted value is empty.
     */
    String forgetUserType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_activity_login);
        userNameInput = findViewById(R.id.username);
        passwordInput = findViewById(R.id.password);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        changeLoginType = findViewById(R.id.changeLoginType);
        forgetPassword = findViewById(R.id.forgetPassword);
        loginErrorMsg = findViewById(R.id.loginErrorMsg);
        pd = new SpotsDialog(CustomerLoginActivity.this, R.style.Custom);
        // Not cancelable, so the user cannot dismiss the overlay while a request is still pending.
        pd.setCancelable(false);
        initiateLoginAndRegister();
        //check intent params
        try {
            // A normal launch may carry no extras, in which case getExtras returns null, the
            // exception is swallowed and the form is simply left empty.
            if (getIntent().getExtras().getBoolean("isFromRegistrationScreen", false)) {
                userNameInput.setText(getIntent().getExtras().getString("userName", ""));
                passwordInput.setText(getIntent().getExtras().getString("password", ""));
                // Starts the login right away with the prefilled credentials, the same path a tap
                // on the login button takes.
                checkLoginPreCheck();
            }
        } catch (Exception ignored) {
        }
    }

    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_forget_password, findViewById(R.id.forgetPasswordPopup));
            // The last argument makes the popup focusable, which the mobile-number field needs in
            // order to take keyboard input.
            final PopupWindow forgetPasswordPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            forgetPasswordPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            Button resetButton = layout.findViewById(R.id.passwordRestButton);
            Button cancelButton = layout.findViewById(R.id.cancelForgetPasswordButton);

            ImageView closeButton = layout.findViewById(R.id.forgetPasswordPopupClose);
            final EditText forgetMobileNo = layout.findViewById(R.id.forgetMobileNo);
            Spinner spinner = layout.findViewById(R.id.forgotUserType);

            // Spinner Drop down elements
            final List<String> categories = new ArrayList<>();
            // List order defines the spinner positions: 0 maps to "Customer" and 1 to "Seller".
            categories.add("Customer");
            categories.add("Seller");
            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the label itself; it is converted to the server value only when reset
                    // is tapped.
                    forgetUserType = categories.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Converted at click time, so whichever label was selected last is used.
                        String forgetUserTypeValue = Constants.getUserTypeValue(forgetUserType);
                        String mobileNo = forgetMobileNo.getText().toString();
                        // The mobile number is only checked for emptiness and is sent as typed,
                        // with no format or length check.
                        if (mobileNo.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please enter your Mobile number...", Toast.LENGTH_LONG).show();
                        } else if (forgetUserTypeValue.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Please select userType...", Toast.LENGTH_LONG).show();
                        } else {
                            // 4 digit one-time password in the range 1000-9999
                            String password = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
                            // The popup is passed along so it can be dismissed on success only; on
                            // any failure it stays open and the user can try again.
                            changeForgetPasswordRequest(forgetPasswordPopup, mobileNo, forgetUserTypeValue, password);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // One listener serves both the cancel button and the close icon, and each simply
            // dismisses the popup without sending anything.
            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forgetPasswordPopup.dismiss();
                }
            };
            cancelButton.setOnClickListener(cancelClickListener);
            closeButton.setOnClickListener(cancelClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiateLoginAndRegister() {
        // Fires on both gaining and losing focus, so any move between the two fields clears a
        // message shown by showErrorMsg.
        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginErrorMsg.setVisibility(View.GONE);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginErrorMsg.setVisibility(View.GONE);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkLoginPreCheck();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished here, so pressing back on the registration screen
                // returns to this login form.
                Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(registerIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        changeLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the separate hotel login screen; this activity also stays on the
                // back stack.
                Intent hotelLoginIntent = new Intent(getApplicationContext(), HotelLoginActivity.class);
                startActivity(hotelLoginIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inflates and shows a new popup with the spinner reset to its first
                // entry.
                initiatePopupWindow();
            }
        });
    }

    /**
     * Shared by all failure paths; the message stays visible until either input field changes
     * focus.
     */
    public void showErrorMsg(String error) {
        loginErrorMsg.setText(error);
        loginErrorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the mobile number, user type and generated code to Login/Forgetpassword; the code goes
     * in the "password" field and the success toast tells the user to log in with it.
     */
    private void changeForgetPasswordRequest(final PopupWindow forgetPasswordPopup, String mobileNo, String userType, final String password) {
        // Shown before the JSON body is built, so the catch at the end must also dismiss it.
        pd.show();
        try {
            JSONObject postData = new JSONObject();
            postData.put("appType", "Thanima");
            postData.put("mobile", mobileNo);
            postData.put("password", password);
            postData.put("userType", userType);
            //get volley request Queue object
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getServerUrl() + "Login/Forgetpassword", postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            try {
                                // The "success" field is compared as a string, so any value other
                                // than "true" counts as a failed request; a missing field throws
                                // and takes the catch below.
                                if (response.getString("success").equals("true")) {
                                    //code reaches here means successfully password is changed
                                    Toast.makeText(CustomerLoginActivity.this, "You will get an 4 digit OTP through SMS shortly. Then you can login using this OTP...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("You will get an 4 digit OTP through SMS shortly...");
                                    forgetPasswordPopup.dismiss();
                                    pd.dismiss();
                                } else {
                                    Toast.makeText(CustomerLoginActivity.this, "Forgot Password Request Failed...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("Forgot Password Request Failed...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // error
                                Toast.makeText(CustomerLoginActivity.this, "Forgot Password Request Failed...", Toast.LENGTH_LONG).show();
                                showErrorMsg("Forgot Password Request Failed...");
                                pd.dismiss();
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("Volley", "Error " + error);
                    Toast.makeText(CustomerLoginActivity.this, "Forgot Password Request Failed...", Toast.LENGTH_LONG).show();
                    showErrorMsg("Forgot Password Request Failed...");
                    pd.dismiss();
                }
            }
            );
            // Tagged so onStop can cancel it; Volley delivers no response for a cancelled request,
            // so neither listener runs afterward.
            postRequest.setTag(TAG);
            // Allows 3 retries after the first attempt with Volley's default backoff multiplier of
            // 1, so the timeout grows 20000, 40000, 80000, 160000 ms across up to four attempts.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            pd.dismiss();
        }
    }

    /**
     * Validates input and fetches the Firebase instance token before any login request; checkLogin
     * is called only from inside the success callback.
     */
    public void checkLoginPreCheck() {
        pd.show();
        try {
            // Both values are trimmed, so input of only spaces counts as empty in the check below.
            final String userName = userNameInput.getText().toString().trim();
            final String pass = passwordInput.getText().toString().trim();
            final String userTypeValue = Constants.getUserTypeValue(userType);
            // Listeners are bound to the activity, so the Tasks API removes them when it stops and
            // a late token does not start a login.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.e("newToken", newToken);
                    // The token is checked before the fields, so with an empty form and no token
                    // the user sees the play services message instead of the fill-all-fields
                    // message.
                    if (newToken.trim().isEmpty()) {
                        pd.dismiss();
                        showErrorMsg("Google play service not available...");
                    } else if (!userName.equals("") && !pass.equals("") && !userTypeValue.equals("")) {
                        checkLogin(userName, pass, userTypeValue, newToken);
                    } else {
                        pd.dismiss();
                        showErrorMsg("Please fill all the fields...");
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    pd.dismiss();
                    showErrorMsg("Google play service not available...");
                }
            });
        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    //send the login credentials to the server
    public void checkLogin(final String userName, final String pass, final String userType, final String fcmRegistrationKey) {
        // Stays 0 if the package lookup fails, and 0 is then sent as the version.
        int currentVersion = 0;
        try {
            currentVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            JSONObject postData = new JSONObject();
            postData.put("appType", "Thanima");
            postData.put("userName", userName);
            postData.put("password", pass);
            postData.put("userType", userType);
            // The Firebase token is sent as deviceId and also stored in the session on success.
            postData.put("deviceId", fcmRegistrationKey);
            postData.put("version", currentVersion);
            //get volley request Queue object
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            //hit request with login info to server
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getServerUrl() + "Login/UserOtherLoginCheck", postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // As in the reset call, only the string "true" counts as success;
                                // anything else shows "Login Failed...".
                                if (response.getString("success").equals("true")) {
                                    // Only the first entry of oList is used; an empty array makes
                                    // getJSONObject(0) throw, which lands in the JSONException
                                    // handler as a failed login.
                                    JSONArray oList = (JSONArray) response.get("oList");
                                    JSONObject userObject = oList.getJSONObject(0);
                                    // Both branches perform the same steps; they differ only in
                                    // how a failure while reading the user object is reported.
                                    if (userObject.getString("userType").equals("Customer")) {
                                        try {
                                            //Delete old local DB store data
                                            new DBHelper(getApplicationContext()).deleteAllData();
                                            //now create new login session
                                            SessionManager session = new SessionManager(CustomerLoginActivity.this);
                                            session.createLoginSession(userObject.getString("id"), userObject.getString("userName"), userObject.getString("userType"), fcmRegistrationKey);
                                            //login to new screen
                                            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                            // The dialog is dismissed before finish() so it is not
                                            // left attached to a finished activity.
                                            pd.dismiss();
                                            startActivity(homeIntent);
                                            finish();
                                        } catch (Exception e) {
                                            // Catches any exception, including a missing id or
                                            // userName in the user object, so for a customer such
                                            // a case shows this message instead of "Login
                                            // Failed...".
                                            Toast.makeText(CustomerLoginActivity.this, "Customer Details not found...", Toast.LENGTH_LONG).show();
                                            showErrorMsg("Customer Details not found...");
                                            pd.dismiss();
                                        }
                                    } else {
                                        //Delete old local DB store data
                                        new DBHelper(getApplicationContext()).deleteAllData();
                                        //now create new login session
                                        SessionManager session = new SessionManager(CustomerLoginActivity.this);
                                        // This branch has no inner catch, so a missing field here
                                        // throws JSONException to the outer handler and shows
                                        // "Login Failed...".
                                        session.createLoginSession(userObject.getString("id"), userObject.getString("userName"), userObject.getString("userType"), fcmRegistrationKey);
                                        //login to new screen
                                        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                        pd.dismiss();
                                        startActivity(homeIntent);
                                        finish();
                                    }
                                } else {
                                    // Reached when the server answers with success other than
                                    // "true", which keeps the user on this screen with the form
                                    // intact.
                                    Toast.makeText(CustomerLoginActivity.this, "Login Failed...", Toast.LENGTH_LONG).show();
                                    showErrorMsg("Login Failed...");
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // error
                                Toast.makeText(CustomerLoginActivity.this, "Login Failed...", Toast.LENGTH_LONG).show();
                                showErrorMsg("Login Failed...");
                                pd.dismiss();
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("Volley", "Error " + error);
                    Toast.makeText(CustomerLoginActivity.this, "Login Failed...", Toast.LENGTH_LONG).show();
                    showErrorMsg("Login Failed...");
                    pd.dismiss();
                }
            }
            );
            // Same tag and retry policy as the reset request, so onStop cancels either one the
            // same way.
            postRequest.setTag(TAG);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
            pd.dismiss();
        }
    }

    @Override
    public void onStop() {
        // pd is created in onCreate, so this check matters only if onCreate failed before that
        // point.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            // Cancelled requests deliver no callbacks, so a login that was in flight when the
            // activity stopped neither navigates nor shows an error.
            requestQueue.cancelAll(TAG);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the dialog again in case the activity is destroyed without onStop having
        // dismissed it.
        if (pd != null) {
            pd.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // Checks the current state right away, because the listener only reports later changes.
        checkConnection();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(Context context, boolean isConnected) {
        // Only a disconnect produces a message; a reconnection passes through showSnack without
        // any visible effect.
        showSnack(isConnected);
    }

    // Showing the status in Snack Bar
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
        String message;
        // When connected, nothing is shown and no earlier snackbar is dismissed; it simply times
        // out.
        if (!isConnected) {
            message = "Sorry! Not connected to internet";
            // The snackbar is anchored to the root view of the login layout.
            View parentLayout = findViewById(R.id.login_page);
            Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hide soft keyboard on any touch while a view has focus
        if (getCurrentFocus() != null) {
            // Runs before the touch is dispatched, so a tap anywhere, including on another field,
            // closes the keyboard first.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The event is still passed on, so buttons and fields receive every touch as usual.
        return super.dispatchTouchEvent(ev);
    }
}
