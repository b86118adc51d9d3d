/*
 * Collects name, mobile, email and password, checks that none is blank after trimming, and posts
 * them as JSON to the server's Login/Register endpoint through a Volley queue. While the request
 * runs, a spinner dialog that cannot be cancelled covers the screen, and every outcome dismisses
 * it. When the success flag is "true" it starts the customer login with the mobile number and
 * password as extras and closes itself. Otherwise it shows the server's message or a generic
 * failure under the form. Leaving the screen cancels the dialog and any tagged request still
 * queued.
 */
package com.ixlaren.thanima;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.thanima.serverUtils.Constants;

import dmax.dialog.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a new customer account on the server, then opens the login screen with the new
 * credentials, which logs in with them.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Built once in onCreate and not cancelable, so Back does not close it while a request is
     * pending; each response path dismisses it itself.
     */
    private AlertDialog pd;
    EditText registerName, registerMobile, registerEmail, registerPassword;
    Button registerButton;
    TextView registerErrorMsg, backToLogin;
    /**
     * Replaced by a new queue on each register call; onStop cancels tagged requests on the latest
     * one.
     */
    RequestQueue requestQueue;

    /**
     * A private identity object, so cancelAll(TAG) matches only requests added by this activity.
     */
    private final static Object TAG = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        registerName = findViewById(R.id.registerName);
        registerMobile = findViewById(R.id.registerMobile);
        registerEmail = findViewById(R.id.registerEmail);
        registerPassword = findViewById(R.id.registerPassword);
        registerButton = findViewById(R.id.registerButton);
        registerErrorMsg = findViewById(R.id.registerErrorMsg);
        backToLogin = findViewById(R.id.backToLogin);
        pd = new SpotsDialog(RegisterActivity.this, R.style.Custom);
        pd.setCancelable(false);
        // Listeners are wired only after every view is found, since they read those fields.
        initiateRegister();
    }

    private void initiateRegister() {
        // Any focus change on a field, gained or lost, hides the error line, so a message stays
        // only until the user touches the form again.
        View.OnFocusChangeListener hideErrorListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                registerErrorMsg.setVisibility(View.GONE);
            }
        };
        registerName.setOnFocusChangeListener(hideErrorListener);
        registerMobile.setOnFocusChangeListener(hideErrorListener);
        registerEmail.setOnFocusChangeListener(hideErrorListener);
        registerPassword.setOnFocusChangeListener(hideErrorListener);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = registerName.getText().toString().trim();
                String mobile = registerMobile.getText().toString().trim();
                String email = registerEmail.getText().toString().trim();
                String pass = registerPassword.getText().toString().trim();
                // Checks the trimmed values, so a field of only spaces counts as empty: a name of
                // "  " becomes "" and shows the error without contacting the server.
                if (name.isEmpty() || mobile.isEmpty() || email.isEmpty() || pass.isEmpty()) {
                    showErrorMsg("Please fill all the fields...");
                } else {
                    register(name, mobile, email, pass);
                }
            }
        });
        backToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Puts the text in the error line and makes it visible; it stays until a field's focus
     * changes.
     */
    public void showErrorMsg(String error) {
        registerErrorMsg.setText(error);
        registerErrorMsg.setVisibility(View.VISIBLE);
    }

    //send the new customer's details to the server
    private void register(String name, final String mobile, String email, final String pass) {
        // Shown first, so the catch blocks and both callbacks each have a dialog to dismiss.
        pd.show();
        try {
            JSONObject postData = new JSONObject();
            postData.put("appType", "Thanima");
            postData.put("customerName", name);
            postData.put("mobile", mobile);
            postData.put("email", email);
            // The mobile number doubles as the user name; the success path passes the same value
            // as "userName" to the login screen.
            postData.put("userName", mobile);
            postData.put("password", pass);
            // Accounts made here are always sent with userType "C".
            postData.put("userType", "C");
            //get volley request Queue object
            requestQueue = Volley.newRequestQueue(this);
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getServerUrl() + "Login/Register", postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString turns a JSON boolean true into "true"; a missing
                                // "success" key throws JSONException and ends in the generic
                                // failure below.
                                if (response.getString("success").equals("true")) {
                                    Toast.makeText(RegisterActivity.this, "Registration Successful...", Toast.LENGTH_LONG).show();
                                    pd.dismiss();
                                    //login screen logs in with the new account
                                    Intent loginIntent = new Intent(getApplicationContext(), CustomerLoginActivity.class);
                                    // replaces the login screen that opened this one
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    loginIntent.putExtra("isFromRegistrationScreen", true);
                                    loginIntent.putExtra("userName", mobile);
                                    loginIntent.putExtra("password", pass);
                                    startActivity(loginIntent);
                                    finish();
                                } else {
                                    // A blank or absent "msg" falls back to the generic text: a
                                    // msg of "  " trims to empty and shows "Registration
                                    // Failed...".
                                    String msg = response.optString("msg", "");
                                    showErrorMsg(msg.trim().isEmpty() ? "Registration Failed..." : msg);
                                    pd.dismiss();
                                }
                            } catch (JSONException e) {
                                // error
                                showErrorMsg("Registration Failed...");
                                pd.dismiss();
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("Volley", "Error " + error);
                    showErrorMsg("Registration Failed...");
                    pd.dismiss();
                }
            }
            );
            postRequest.setTag(TAG);
            // 20000 ms initial timeout and up to three retries after the first try, with Volley's
            // default backoff multiplier growing the timeout on each retry.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; the dialog closes but no error text is
            // shown.
            Log.e("Volley", "Error " + e);
            pd.dismiss();
        }
    }

    @Override
    public void onStop() {
        // requestQueue stays null until the first register call, so both fields are checked before
        // use.
        if (pd != null) {
            pd.cancel();
        }
        if (requestQueue != null) {
            // Volley delivers neither callback for a cancelled request, so no toast, intent or
            // dialog call runs against a stopped screen.
            requestQueue.cancelAll(TAG);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Closes the dialog again in case the activity is destroyed with it still attached.
        if (pd != null) {
            pd.cancel();
        }
        super.onDestroy();
    }
}
