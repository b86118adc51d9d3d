/*
 * Shows the logged-in customer's profile and offers logout, a password change and a jump to an
 * edit page. onActivityCreated reads the session and builds the API client, then initiateSetUp
 * wires the buttons and requests the profile. The response fills the text views and keeps the
 * first customer in personalData, which both the edit button and the password check rely on. While
 * it is still null, both paths reload from the server instead. The pd field is replaced by each
 * request, and the lifecycle methods cancel whichever dialog is current.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.Customer;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.CustomerRequest;
import com.ixlaren.thanima.serverUtils.CustomerResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerProfileFragment extends Fragment {
    /**
     * Set by the host through setOnFragmentInteractionListener. If it is never set, the edit
     * button's call fails and falls into the reload branch.
     */
    OnFragmentInteractionListener mListener;
    private AlertDialog pd;
    HashMap<String,String> userData;
    SessionManager session;
    APInterface apiInterface;
    Customer personalData;
    private PopupWindow changePasswordPopup;

    /**
     * Lets the host switch pages. itemId is a navigation id such as R.id.navigationProfileUpdate,
     * and extras carry the data the next page needs.
     */
    public interface OnFragmentInteractionListener {
        public void onLoadPage(int itemId,Bundle extras);
    }
    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_activity_profile, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session, user data and API client must exist before initiateSetUp, because it starts
        // a server request that reads both.
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();
        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();

    }
    @Override
    public void onStop() {
        if(pd!= null) {
            pd.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(pd!= null) {
            pd.cancel();
        }
        super.onDestroy();
    }
    public void initiateSetUp()
    {
        getActivity().findViewById(R.id.logoutAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // One listener handles both buttons and tells them apart by the which value in its
                // switch.
                builder.setMessage("Account Will Be logout. Are you sure?").setPositiveButton("Yes", logoutDialogClickListener).setNegativeButton("No", logoutDialogClickListener).show();
            }
        });

        getActivity().findViewById(R.id.changePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id and name come from the session map read in onActivityCreated. The
                // name is later used to reject it as a new password.
                String userId = userData.get("userId");
                String userName = userData.get("userName");
                showChangePasswordPopup(userId,userName);
            }
        });

        getActivity().findViewById(R.id.updateProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The receiving page must read the same keys: cusName, mobile, email and
                    // custAddress. Any exception here, such as a null personalData before the
                    // profile has loaded, shows a toast and reloads the profile.
                    Bundle bundle = new Bundle();
                    bundle.putString("cusName", personalData.getCustomerName());
                    bundle.putString("mobile", personalData.getMobile());
                    bundle.putString("email", personalData.getEmail());
                    bundle.putString("custAddress", personalData.getCusAddress());
                    mListener.onLoadPage(R.id.navigationProfileUpdate, bundle);
                }
                catch (Exception ex)
                {
                    Toast.makeText(getContext(),"Trying to reload data...",Toast.LENGTH_LONG).show();
                    loadDataBasicDataFromServer();
                }

            }
        });
        loadDataBasicDataFromServer();
    }

    /**
     * A field initializer, so it exists from construction, but getContext and getActivity are only
     * used when a button is clicked.
     */
    DialogInterface.OnClickListener logoutDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    // Local database rows are deleted before the logout request is handed to the
                    // session. The activity then finishes at once without waiting for that request
                    // to finish.
                    DBHelper dbHelper = new DBHelper(getContext());
                    dbHelper.deleteAllData();
                    // This local session shadows the field of the same name; both wrap the same
                    // activity.
                    SessionManager session = new SessionManager(getActivity());
                    session.logoutRequestToServer(apiInterface,pd,userData);
                    getActivity().finish();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * Only the first customer is used. A null or empty list leaves the screen and personalData as
     * they were, and any exception while filling the views shows a short toast.
     */
    public void loadProfileData(List<Customer> customerList) {
        try {
            if (customerList != null && customerList.size() != 0) {
                personalData = customerList.get(0);
                ((TextView) getActivity().findViewById(R.id.customerName)).setText(customerList.get(0).getCustomerName());
                ((TextView) getActivity().findViewById(R.id.customerMobile)).setText(customerList.get(0).getMobile());
                ((TextView) getActivity().findViewById(R.id.customerEmail))
                        .setText(customerList.get(0).getEmail());
                ((TextView) getActivity().findViewById(R.id.customerAddress))
                        .setText(customerList.get(0).getCusAddress());
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(getContext(),"Error occurred. Please try again",Toast.LENGTH_SHORT).show();
        }
    }

    public void loadDataBasicDataFromServer() {
        // Each load creates a new dialog and overwrites pd. It is not cancelable, so the user
        // cannot dismiss it while the request is running.
        pd = new SpotsDialog(getContext(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();
        // The one-argument request carries only the user id, which the server uses to look up the
        // profile.
        CustomerRequest customerRequest = new CustomerRequest(userData.get("userId"));
        apiInterface.getProfileDataByCustomerId(customerRequest).enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                CustomerResponse customerResponse = response.body();
                // The dialog is dismissed after the views are filled. The else branch covers both
                // a null body, which Retrofit gives for error responses, and any success value
                // other than "true".
                if (customerResponse != null && customerResponse.getSuccess().equals("true")) {
                    loadProfileData(customerResponse.getCustomerList());
                    pd.dismiss();
                } else {
                    Toast.makeText(getContext(),"No details found...",Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                // A network failure also closes the dialog and leaves any previous profile data in
                // place.
                call.cancel();
                Toast.makeText(getContext(),"Error Occurred...",Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /**
     * dbUserId and dbUsername are the session values passed in by the change-password click
     * handler.
     */
    private void showChangePasswordPopup(String dbUserId, String dbUsername) {

        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View changePasswordView = inflater.inflate(R.layout.popup_change_password, getActivity().findViewById(R.id.changePasswordPopup));
            // MATCH_PARENT fills the window, and passing true makes the popup focusable so its
            // text fields can take input.
            changePasswordPopup = new PopupWindow(changePasswordView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            changePasswordPopup.showAtLocation(changePasswordView,
                    Gravity.CENTER, 0, 0);

            final EditText currentPassword = changePasswordView.findViewById(R.id.currentPassword);
            final EditText newPassword = changePasswordView.findViewById(R.id.newPassword);
            final EditText retypeNewPassword = changePasswordView.findViewById(R.id.retypeNewPassword);
            final Button saveNewPassword = changePasswordView.findViewById(R.id.passwordChangeButton);
            final Button cancelNewPassword = changePasswordView.findViewById(R.id.cancelChangePasswordButton);
            ImageView closePopup = changePasswordView.findViewById(R.id.changePasswordPopupClose);

            saveNewPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputCurrentPassword = currentPassword.getText().toString(); //Current Password entered by Customer for conformation
                    String inputNewPassword = newPassword.getText().toString(); //New Password entered by Customer
                    String inputReTypeNewPassword = retypeNewPassword.getText().toString(); //Re-Type New Password entered by Customer for conformation
                    // A null personalData makes this null, which leads to the reload branch below
                    // instead of a comparison.
                    String dbCurrentPassword = personalData == null ? null : personalData.getPassword().trim();
                    // Checks run in order: new password, retyped password and current password
                    // must each be non-empty, then new and retyped must match, then the profile
                    // must be loaded, then current must match the stored password, then the new
                    // password must differ from the user name. Whitespace-only input like "  "
                    // counts as non-empty.
                    if (inputNewPassword.equals("") || inputNewPassword.isEmpty()) {
                        Toast.makeText(getContext(), "Please provide new password...", Toast.LENGTH_LONG).show();
                    } else if (inputReTypeNewPassword.equals("") || inputReTypeNewPassword.isEmpty()) {
                        Toast.makeText(getContext(), "Please provide retype password...", Toast.LENGTH_LONG).show();
                    } else if (inputCurrentPassword.equals("") || inputCurrentPassword.isEmpty()) {
                        Toast.makeText(getContext(), "Please provide current password...", Toast.LENGTH_LONG).show();
                    } else if (!inputNewPassword.trim().equals(inputReTypeNewPassword.trim())) {
                        Toast.makeText(getContext(), "New Passwords does not match...", Toast.LENGTH_LONG).show();
                    } else if (dbCurrentPassword == null) {
                        Toast.makeText(getContext(), "Trying to reload data...", Toast.LENGTH_LONG).show();
                        loadDataBasicDataFromServer();
                    } else if (!inputCurrentPassword.trim().equals(dbCurrentPassword.trim())) {
                        Toast.makeText(getContext(), "Current Passwords does not match...", Toast.LENGTH_LONG).show();
                    } else if (dbUsername.trim().equals(inputNewPassword.trim())) {
                        Toast.makeText(getContext(), "Not possible to set Username as Password...", Toast.LENGTH_LONG).show();
                    } else {
                        // The untrimmed new password is sent, even though the checks above
                        // compared trimmed values. "abc " is sent with its trailing space.
                        saveChangePasswordData(dbUserId, inputNewPassword);
                    }
                }
            });
            cancelNewPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePasswordPopup.dismiss();
                }
            });
            closePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePasswordPopup.dismiss();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void saveChangePasswordData(String dbUserId, String inputPassword) {
        pd = new SpotsDialog(getContext(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();
        // The two-argument request carries the user id and the new password.
        CustomerRequest customerRequest = new CustomerRequest(dbUserId,inputPassword);
        apiInterface.updateCustomerPassword(customerRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse passwordUpdateResponse = response.body();
                if (passwordUpdateResponse != null && passwordUpdateResponse.getSuccess().equals("true")) {
                    pd.dismiss();
                    // The popup is checked for null before dismissing, because the dialog callback
                    // may run without the popup having been created here.
                    if (changePasswordPopup != null) {
                        changePasswordPopup.dismiss();
                    }
                    Toast.makeText(getContext(),"Password Updated...",Toast.LENGTH_LONG).show();
                    // The profile is reloaded so personalData holds the updated stored password
                    // before any further change is checked against it.
                    loadDataBasicDataFromServer();
                } else {
                    Toast.makeText(getContext(),"Details not Updated...",Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(getContext(),"Error Occurred...",Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

}
