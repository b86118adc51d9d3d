/*
 * Shows the signed-in customer's profile, saves the edited name, email and address to the server,
 * and runs a popup flow that moves the account to a new mobile number. onActivityCreated builds
 * the session and API client before initiateSetUp fills the fields from the fragment arguments and
 * wires the buttons. The mobile change runs as a chain: checkUsernameInServer, then
 * generateOTPFromServer only for an unregistered number, then confirmChangeUsernameData once the
 * typed code matches the one made when the popup opened. Network steps share the pd progress
 * dialog field, shown by saveProfileDataToServer and checkUsernameInServer and dismissed when each
 * chain ends, and onStop and onDestroy cancel it.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.CustomerRequest;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.security.SecureRandom;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerProfileUpdateFragment extends Fragment {
    /**
     * Called without a null check after a successful save, so the host must set it through
     * setOnFragmentInteractionListener before the user presses update.
     */
    OnFragmentInteractionListener mListener;

    SessionManager session;
    /**
     * Filled from the session in onActivityCreated; its "userId" entry is sent as the customer id
     * by both the profile save and the mobile change.
     */
    HashMap<String, String> userData;
    APInterface apiInterface;
    /**
     * Holds only the latest progress dialog; each new request overwrites it, and the callbacks
     * dismiss whatever dialog it points to when they run.
     */
    private AlertDialog pd;
    /**
     * A TextView rather than an EditText, so the mobile shown here is changed only through the
     * popup flow.
     */
    TextView customerMobile;
    EditText customerName;
    EditText customerEmail;
    EditText customerAddress;

    /**
     * The page argument is a view id; after a save this fragment passes R.id.navigationProfile
     * with null data.
     */
    public interface OnFragmentInteractionListener {
        void onLoadPage(int page, Bundle data);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_activity_profile_update, container, false);
    }

    /**
     * Order matters: the session check and apiInterface must exist before initiateSetUp, because
     * its click handlers read userData and make API calls.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();

        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a non-cancelable dialog from staying on screen after the fragment
        // leaves it.
        if (pd != null) {
            pd.cancel();
        }
        super.onStop();
    } @Override
    public void onDestroy() {
        if (pd != null) {
            pd.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the keys cusName, mobile, email and custAddress, so the fragment must be created with
     * an arguments Bundle holding them; views are found through the activity because the layout is
     * attached by this point.
     */
    public void initiateSetUp() {
        String cusName = getArguments().getString("cusName");
        String mobile = getArguments().getString("mobile");
        String email = getArguments().getString("email");
        String address = getArguments().getString("custAddress");

        customerMobile = getActivity().findViewById(R.id.customerMobile);
        customerName = getActivity().findViewById(R.id.customerName);
        customerEmail = getActivity().findViewById(R.id.customerEmail);
        customerAddress = getActivity().findViewById(R.id.customerAddress);
        customerMobile.setText(mobile);
        customerName.setText(cusName);
        customerEmail.setText(email);
        customerAddress.setText(address);

        getActivity().findViewById(R.id.changeUsername).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeUsernamePopup(userData.get("userId"));
            }
        });

        getActivity().findViewById(R.id.updateProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order name, email, mobile and stop at the first blank one;
                // trimming makes a whitespace-only value such as "  " count as blank, while the
                // address may be empty.
                if (customerName.getText().toString().trim().equals("") || customerName.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(),"Please enter Name...",Toast.LENGTH_LONG).show();
                } else if (customerEmail.getText().toString().trim().equals("") || customerEmail.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(),"Please enter Email...", Toast.LENGTH_LONG).show();
                } else if (customerMobile.getText().toString().trim().equals("") || customerMobile.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(),"Please enter Mobile...",Toast.LENGTH_LONG).show();
                } else {
                    // Values are trimmed before sending, so "  Anu " is saved as "Anu".
                    saveProfileDataToServer(userData.get("userId"), customerName.getText().toString().trim(), customerEmail.getText().toString().trim(), customerAddress.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Shows a dialog the user cannot dismiss, then sends the four values in one CustomerRequest;
     * only a body whose success value equals "true" counts as saved.
     */
    public void saveProfileDataToServer(String customerId, String name, String email, String address) {
        pd = new SpotsDialog(getContext(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        CustomerRequest customerRequest = new CustomerRequest(customerId, name, email, address);
        apiInterface.saveCustomerProfile(customerRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A null body, as on an error status, falls to the failure branch instead of
                // throwing.
                if (response.body() != null && response.body().getSuccess().equals("true")) {
                    pd.dismiss();
                    Toast.makeText(getContext(), "Details Updated...", Toast.LENGTH_LONG).show();
                    // On success the host is asked to load the profile page, which replaces this
                    // screen.
                    mListener.onLoadPage(R.id.navigationProfile, null);
                } else {
                    Toast.makeText(getContext(), "Details not Updated...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Network or parsing failures land here; the user sees a toast and the dialog
                // closes so the screen is usable again.
                call.cancel();
                Toast.makeText(getContext(), "Network connection failed...", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /*
     * Popup message to change Username
     * Replace the Username with new Registered Username.
     */
    private PopupWindow changeUsernamePopup;
    /**
     * Opens the mobile-change popup in its first state: the new-mobile field and check button are
     * visible, while the code field, confirm button and message stay hidden until
     * generateOTPFromServer succeeds. Any exception while building it is printed and no popup
     * appears.
     */
    private void showChangeUsernamePopup(final String dbUserId) {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.popup_change_username,
                    getActivity().findViewById(R.id.changeUsernamePopup));

            // Full-screen and focusable, so the popup's EditTexts take keyboard input and it
            // covers the profile form.
            changeUsernamePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            changeUsernamePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            final EditText currentUsername = layout.findViewById(R.id.currentUsername);
            final EditText currentOTP = layout.findViewById(R.id.currentOTP);
            final Button checkButton = layout.findViewById(R.id.usernameCheckButton);
            final Button usernameChangeButton = layout.findViewById(R.id.usernameChangeButton);
            final Button cancelChangeButton = layout.findViewById(R.id.cancelChangeUsernameButton);
            final ImageView changeUsernamePopupClose = layout.findViewById(R.id.changeUsernamePopupClose);
            final TextView showMessage = layout.findViewById(R.id.showMessage);

            currentUsername.setVisibility(View.VISIBLE);
            checkButton.setVisibility(View.VISIBLE);
            usernameChangeButton.setVisibility(View.GONE);
            currentOTP.setVisibility(View.GONE);
            showMessage.setVisibility(View.GONE);

            // nextInt(9000) gives 0 to 8999, and adding 1000 gives 1000 to 9999, so the code is
            // always four digits (0 becomes "1000"); it stays fixed while this popup is open, so
            // pressing check again reuses the same code.
            final String strSystemOTP = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strMobile = currentUsername.getText().toString().trim();
                    // A blank entry after trimming gets a toast and no request.
                    if (!strMobile.equals("") && !strMobile.isEmpty()) {
                        checkUsernameInServer(layout, strMobile, strSystemOTP);
                    } else
                        Toast.makeText(getContext(), "Please provide new Mobile...", Toast.LENGTH_LONG).show();
                }
            });
            usernameChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strMobile = currentUsername.getText().toString().trim();
                    String strOTP = currentOTP.getText().toString().trim();

                    // Checks run in the order code present, mobile present, code match; the mobile
                    // is read again here, but its field is hidden once the code is sent, so it
                    // still holds the checked number.
                    if (!strOTP.equals("") && !strOTP.isEmpty()) {
                        if (!strMobile.equals("") && !strMobile.isEmpty()) {
                            // The typed code is compared locally with strSystemOTP, and only a
                            // match reaches confirmChangeUsernameData.
                            if (strSystemOTP.equals(strOTP)) {
                                confirmChangeUsernameData(dbUserId, strMobile, strSystemOTP);
                            } else
                                Toast.makeText(getContext(), "Please enter a valid OTP...", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getContext(), "Please provide new Mobile...", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getContext(), "Please provide OTP...", Toast.LENGTH_LONG).show();
                }
            });

            cancelChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeUsernamePopup.dismiss();
                }
            });
            changeUsernamePopupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeUsernamePopup.dismiss();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the change chain: success "true" means the number is already registered and ends the
     * flow, while any other success value moves on to generateOTPFromServer with pd still showing.
     */
    public void checkUsernameInServer(final View layout, final String strMobile, final String strSystemOTP) {
        pd = new SpotsDialog(getContext(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        CustomerRequest customerRequest = new CustomerRequest();
        customerRequest.mobile = strMobile;
        apiInterface.checkCustomerMobile(customerRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() == null) {
                    // A null body is passed to onFailure with a null throwable; that path only
                    // cancels, shows a toast and dismisses pd, so the null is never read.
                    onFailure(call, null);
                } else if (response.body().getSuccess().equals("true")) {
                    pd.dismiss();
                    Toast.makeText(getContext(), "This Mobile is already Registered...", Toast.LENGTH_LONG).show();
                } else {
                    generateOTPFromServer(layout, strMobile, strSystemOTP);
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(getContext(), "Network connection failed...", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /**
     * Sends the new mobile with the locally made code; it shows no dialog of its own and dismisses
     * the pd left open by checkUsernameInServer.
     */
    public void generateOTPFromServer(final View layout, final String strMobile, final String strSystemOTP) {
        CustomerRequest customerRequest = new CustomerRequest();
        customerRequest.mobile = strMobile;
        customerRequest.sysGenOTP = strSystemOTP;
        apiInterface.checkCustomerMobileOTPSent(customerRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() != null && response.body().getSuccess().equals("true")) {
                    pd.dismiss();
                    // Hiding the mobile field and check button after the code is sent keeps the
                    // number fixed and moves the user to entering the code.
                    layout.findViewById(R.id.currentUsername).setVisibility(View.GONE);
                    layout.findViewById(R.id.usernameCheckButton).setVisibility(View.GONE);
                    layout.findViewById(R.id.usernameChangeButton).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.currentOTP).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.showMessage).setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Your will get a SMS shortly...", Toast.LENGTH_LONG).show();
                } else {
                    pd.dismiss();
                    Toast.makeText(getContext(), "Error occurred...", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(getContext(), "Network connection failed...", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }

    /**
     * Sends the locally made code as both otp and sysGenOTP together with the customer id and the
     * new mobile as userName.
     */
    public void confirmChangeUsernameData(final String dbUserId, final String strMobile, final String strSystemOTP) {
        CustomerRequest customerRequest = new CustomerRequest();
        customerRequest.customerId = dbUserId;
        customerRequest.userName = strMobile;
        customerRequest.otp = strSystemOTP;
        customerRequest.sysGenOTP = strSystemOTP;
        apiInterface.customerMobileChange(customerRequest).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() != null && response.body().getSuccess().equals("true")) {
                    pd.dismiss();
                    // Guarded because the field is set only after the popup is built, and a
                    // successful change closes it.
                    if (changeUsernamePopup != null)
                        changeUsernamePopup.dismiss();
                    Toast.makeText(getContext(), "Your Mobile has Changed...", Toast.LENGTH_LONG).show();
                } else {
                    pd.dismiss();
                    Toast.makeText(getContext(), "Error occurred...", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(getContext(), "Network connection failed...", Toast.LENGTH_LONG).show();
                pd.dismiss();
            }
        });
    }
}
