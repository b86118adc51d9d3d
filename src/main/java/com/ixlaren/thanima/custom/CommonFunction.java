/*
 * Holds a reusable server-message check. It builds a JSON body from the session user data and a
 * table UID, then posts it to Login/GetServerMessage on the given queue or a new one. When the
 * success flag is "true" and oList is not empty, it shows the first entry's title and message in
 * an alert on the given activity, and showing the alert clears the session's popup flag. Errors,
 * JSON problems and empty lists are only logged or ignored, so callers get no result back.
 */
package com.ixlaren.thanima.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Helpers shared by several screens.
 */
public class CommonFunction {

    /**
     * Holds no state, so one instance can serve any number of calls.
     */
    public CommonFunction() {
    }

    /**
     * Asks the server whether a message is stored for this user and table (tableUID "" = the home
     * message) and, when there is one, shows it in a popup on the given activity. Once shown, the
     * session's popup flag is cleared so the same table does not show it again.
     */
    public void checkForServerMessage(final Activity activity, Context context, Object tag, RequestQueue requestQueue,
                                      HashMap<String, String> userData, String tableUID) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("appType", "Thanima");
            postData.put("userId", userData.get("userId"));
            // The stored user type passes through Constants.getUserTypeValue before sending, so
            // the body carries that mapped value rather than the session's own string.
            postData.put("userType", Constants.getUserTypeValue(userData.get("userType")));
            postData.put("tableUID", tableUID);
            //get volley request Queue object
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            final JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getServerUrl() + "Login/GetServerMessage", postData,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("success").equals("true")) {
                                    JSONArray oList = response.getJSONArray("oList");
                                    if (oList.length() > 0) {
                                        // Only the first list entry is shown; any later entries
                                        // are ignored.
                                        JSONObject messageObject = oList.getJSONObject(0);
                                        // An absent title or message becomes an empty string
                                        // rather than failing the parse.
                                        showServerMessage(activity, messageObject.optString("title", ""), messageObject.optString("message", ""));
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("Volley", "Error " + e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {
                    // error
                    Log.e("Volley", "Error " + response);
                }
            }
            );
            // The caller's tag lets it cancel this request with cancelAll on its own queue.
            postRequest.setTag(tag);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(postRequest);
        } catch (JSONException e) {
            Log.e("Volley", "Error " + e);
        }
    }

    /**
     * Takes the activity rather than a plain context, because an AlertDialog needs an activity
     * window.
     */
    private void showServerMessage(Activity activity, String title, String message) {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Runs only after show() returned; if building or showing throws, the catch logs it
            // and the flag stays set, so a later check can show the message again.
            new SessionManager(activity).putMessagePopUpNeedToShow(false);
        } catch (Exception e) {
            Log.e("Server message", "Error " + e);
        }
    }
}
