/*
 * Runs the screen where a diner starts an order. Its scan and search buttons and tiles ask the
 * host listener to open a page, and its table buttons open TableOrderActivity directly with a
 * table ID, first clearing local order data that belongs to another table. Once the activity
 * exists, the fragment reads the logged-in user from the session and fetches the Firebase
 * instance-id token. It posts that token to the server only when it differs from the saved one,
 * and a non-cancelable progress dialog covers the whole exchange. The click handlers call
 * mListener without a null check, so the host has to set it before the user taps.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.TableOrderActivity;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.UserRequest;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.math.BigDecimal;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartOrderFragment extends Fragment {

    SessionManager session;
    OnFragmentInteractionListener mListener;
    /**
     * User details copied from the session in onActivityCreated; the keys userId, userType and
     * fcmRegistration are passed to getFCMDeviceId.
     */
    HashMap<String, String> userData;
    APInterface apiInterface;
    /**
     * Progress dialog shown while the token is fetched and posted, dismissed by those callbacks,
     * and cancelled in onStop and onDestroy if it is still up.
     */
    private AlertDialog pd;

    /**
     * Receives the navigation requests from the scan and search clicks; it is stored as given and
     * replaced by each later call.
     */
    public void setOnFragmentInteractionListener(StartOrderFragment.OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_order_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session, service and dialog are built here rather than in onCreate because they need
        // getActivity(), and the views looked up below live in the activity's layout.
        session = new SessionManager(getActivity());
        // Login is checked before the user details are read, so a logged-out user is handled by
        // SessionManager first.
        session.checkLogin();
        userData = session.getUserDetails();
        apiInterface = APIClient.getClient().create(APInterface.class);
        pd = new SpotsDialog(getActivity(), R.style.Custom);
        // Back presses cannot close the dialog while the token request is pending; only the
        // callbacks or the lifecycle methods below close it.
        pd.setCancelable(false);
        // The scan button and the layout1 tile do the same thing: they ask the host for the QR
        // scan page, with no data bundle.
        getActivity().findViewById(R.id.qrCodeScanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoadPage(R.id.navigationScanQRCode, null);
            }
        });
        getActivity().findViewById(R.id.layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoadPage(R.id.navigationScanQRCode, null);
            }
        });
        getActivity().findViewById(R.id.enterTableIdButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fixed ID given below, uppercased and later trimmed; the same steps run
                // for the layout2 tile.
                try {
                    // Fixed table ID instead of user input
                    String tableUID = "thanima";
                    tableUID = tableUID.toUpperCase();
                    if (!tableUID.isEmpty() && !tableUID.equals("")) {
                        // A nonzero count means the local database holds orders for some table
                        // other than this one, so all local data is deleted before the new table's
                        // screen opens.
                        if (!new DBHelper(getActivity()).getOrderCountByNotThisTableRoomNo(tableUID.trim()).equals(BigDecimal.ZERO)) {
                            new DBHelper(getActivity()).deleteAllData();
                        }
                        // Sets a session flag so that the next screen shows its message popup.
                        new SessionManager(getActivity()).putMessagePopUpNeedToShow(true);
                        Intent tableOrder = new Intent(getActivity(), TableOrderActivity.class);
                        // Passes false for isFromQRSCreen and the trimmed ID as tableUID, so
                        // TableOrderActivity opens without a QR scan.
                        tableOrder.putExtra("isFromQRSCreen", false);
                        tableOrder.putExtra("tableUID", tableUID.trim());
                        startActivity(tableOrder);
                        // The fade animation is applied after startActivity so that it affects
                        // this transition.
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        Toast.makeText(getActivity(), "Please enter table ID...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {

                }
            }
        });
        getActivity().findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fixed table ID instead of user input
                    String tableUID = "thanima";
                    tableUID = tableUID.toUpperCase();
                    if (!tableUID.isEmpty() && !tableUID.equals("")) {
                        if (!new DBHelper(getActivity()).getOrderCountByNotThisTableRoomNo(tableUID.trim()).equals(BigDecimal.ZERO)) {
                            new DBHelper(getActivity()).deleteAllData();
                        }
                        new SessionManager(getActivity()).putMessagePopUpNeedToShow(true);
                        Intent tableOrder = new Intent(getActivity(), TableOrderActivity.class);
                        tableOrder.putExtra("isFromQRSCreen", false);
                        tableOrder.putExtra("tableUID", tableUID.trim());
                        startActivity(tableOrder);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        Toast.makeText(getActivity(), "Please enter table ID...", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {

                }
            }
        });
        // The search button and the layout3 tile both ask the host for the seller search page.
        getActivity().findViewById(R.id.searchTableIdButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoadPage(R.id.navigationSearchSeller, null);
            }
        });
        getActivity().findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoadPage(R.id.navigationSearchSeller, null);
            }
        });
        // Starts token registration; the stored fcmRegistration value is the last token the server
        // accepted, and sendDeviceIdToServer compares against it.
        getFCMDeviceId(userData.get("userId"), userData.get("userType"), userData.get("fcmRegistration"));
    }

    /**
     * Opens a full-screen popup with a table-ID field. Pressing Enter or D-pad center, or tapping
     * submit, runs the same clear-and-open flow as the table buttons, but with the typed text and
     * closing the popup on success; cancel and close only dismiss it. Errors while building the
     * popup are printed, not thrown.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.start_order_popup_table_uid_submit, getActivity().findViewById(R.id.tableIdSubmitPopup));

            // The last argument makes the popup focusable, which the EditText needs before it can
            // take keyboard input.
            final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

            Button submitButton = layout.findViewById(R.id.tableIdSubmitButton);
            Button cancelButton = layout.findViewById(R.id.tableIdSubmitCancelButton);
            ImageView closeButton = layout.findViewById(R.id.tableIdSubmitPopupClose);

            final EditText tableIdEditText = layout.findViewById(R.id.tableIdEditText);

            tableIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && tableIdEditText.isEnabled() && tableIdEditText.isFocusable()) {
                        // Showing the keyboard is posted to run after the focus change finishes,
                        // and only when the field can actually take focus.
                        tableIdEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(tableIdEditText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                }
            });

            tableIdEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled, so the key-up of the same press cannot submit a
                    // second time.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                try {
                                    String tableUID = tableIdEditText.getText().toString();
                                    if (!tableUID.isEmpty() && !tableUID.equals("")) {
                                        if (!new DBHelper(getActivity()).getOrderCountByNotThisTableRoomNo(tableUID.trim()).equals(BigDecimal.ZERO)) {
                                            new DBHelper(getActivity()).deleteAllData();
                                        }
                                        new SessionManager(getActivity()).putMessagePopUpNeedToShow(true);
                                        Intent tableOrder = new Intent(getActivity(), TableOrderActivity.class);
                                        tableOrder.putExtra("isFromQRSCreen", false);
                                        tableOrder.putExtra("tableUID", tableUID.trim());
                                        startActivity(tableOrder);
                                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        pw.dismiss();
                                    } else {
                                        Toast.makeText(getActivity(), "Please enter table ID...", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {

                                }
                                // Returns true for Enter and D-pad center even when the field is
                                // empty, so the key is consumed and not passed on to the field.
                                return true;
                            default:
                                break;
                        }
                    }
                    // Other keys, and key-up events, are left to normal text editing.
                    return false;
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String tableUID = tableIdEditText.getText().toString();
                        if (!tableUID.isEmpty() && !tableUID.equals("")) {
                            if (!new DBHelper(getActivity()).getOrderCountByNotThisTableRoomNo(tableUID.trim()).equals(BigDecimal.ZERO)) {
                                new DBHelper(getActivity()).deleteAllData();
                            }
                            new SessionManager(getActivity()).putMessagePopUpNeedToShow(true);
                            Intent tableOrder = new Intent(getActivity(), TableOrderActivity.class);
                            tableOrder.putExtra("isFromQRSCreen", false);
                            tableOrder.putExtra("tableUID", tableUID.trim());
                            startActivity(tableOrder);
                            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            pw.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Please enter table ID...", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog and requests the instance-id token asynchronously. Both listeners are bound
     * to the activity, so they are dropped if it stops before the task finishes. An empty token or
     * a failure dismisses the dialog and logs the error; a usable token is handed to
     * sendDeviceIdToServer.
     */
    public void getFCMDeviceId(final String userId, final String userType, final String savedDeviceId) {
        try {
            pd.show();
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String fcmRegistrationKey = instanceIdResult.getToken();
                    if (fcmRegistrationKey.trim().isEmpty()) {
                        pd.dismiss();
                        Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                    } else {
                        sendDeviceIdToServer(userId, userType, savedDeviceId, fcmRegistrationKey);
                    }
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    pd.dismiss();
                    Log.e("fcmRegistrationKey @ ", "Google play service not available...");
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the token only when it differs from the stored one. A stored copy is updated only on a
     * success reply, so a failed post is retried the next time the screen is created.
     */
    public void sendDeviceIdToServer(String userId, String userType, String savedDeviceId, final String fcmRegistrationKey) {
        // If the package lookup fails, versionCode stays 0 and is sent as 0.
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The stored userType string is converted by Constants.getUserTypeValue before it goes
        // into the request.
        UserRequest user = new UserRequest(userId, Constants.getUserTypeValue(userType), savedDeviceId, fcmRegistrationKey, versionCode);
        // The call object is created here but enqueued only in the branch where the token has
        // changed.
        Call<CommonResponse> call = apiInterface.saveUpdateFCMDeviceInfo(user);
        if (fcmRegistrationKey != null && !fcmRegistrationKey.isEmpty()) {
            // Matching the saved token means there is nothing to post; for example, saved "abc"
            // and fetched "abc" only closes the dialog.
            if (fcmRegistrationKey.equals(savedDeviceId)) {
                pd.dismiss();
            } else {
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        pd.dismiss();
                        // Only a success status saves the new token; after an error status it is
                        // posted again.
                        if (response.isSuccessful()) {
                            new SessionManager(getActivity()).updateFCMKey(fcmRegistrationKey);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // A network failure leaves the session key unchanged, so the next
                        // onActivityCreated compares against the old token and posts again.
                        call.cancel();
                        Log.e("fcmRegistrationKey @ ", "Network connection failed...");
                        pd.dismiss();
                    }
                });
            }
        } else {
            // This branch does not dismiss the dialog, and it is not reached from getFCMDeviceId,
            // which only calls here with a non-blank token.
            Log.e("fcmRegistrationKey @ ", "Google play service not available...");
        }
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a dialog that is still waiting on the token or server from staying
        // attached to a stopping activity.
        if (pd != null) {
            pd.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (pd != null) {
            pd.cancel();
        }
        super.onDestroy();
    }

    /**
     * Implemented by the host. navigationPage is a menu ID such as R.id.navigationScanQRCode, and
     * this fragment always passes a null bundle.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int navigationPage, Bundle data);
    }
}
