/*
 * Lets a logged-in user choose a service location and shows which one is stored. onActivityCreated
 * turns the activity toolbar into a back button, creates the progress dialog and API client, and
 * reads the session. It then shows the saved location name, sets up the autocomplete field and
 * requests the service-enabled locations. Picking a suggestion saves its id and name to the
 * session and updates the label, so the next visit shows it. The progress dialog field is shared
 * by the request callbacks and the lifecycle methods, which cancel it on stop, destroy and detach.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.adapter.LocationAutoCompleteAdapter;
import com.ixlaren.thanima.custom.DelayAutoCompleteTextView;
import com.ixlaren.thanima.model.Location;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonRequest;
import com.ixlaren.thanima.serverUtils.LocationResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeLocationFragment extends Fragment {
    /**
     * Created in onActivityCreated, so it is null until then; getLocationList must not run
     * earlier.
     */
    private APInterface apiInterface;
    DelayAutoCompleteTextView locationListTextView;
    /**
     * Holds the suggestion the user picked most recently. It stays null until the first pick.
     */
    Location selectedLocation;
    private AlertDialog pd;
    private SessionManager session;
    private HashMap<String,String> userData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_location_activity, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) getActivity().findViewById(R.id.toolbar));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow hands control to the activity's back handling instead of
                // closing the fragment directly.
                getActivity().onBackPressed();
            }
        });
        // The dialog must exist before getLocationList runs, because that method calls pd.show()
        // straight away.
        pd = new SpotsDialog(getContext(), R.style.Custom);
        apiInterface = APIClient.getClient().create(APInterface.class);
        locationListTextView = getActivity().findViewById(R.id.locationListTextView);
        session = new SessionManager(getActivity());
        // The login check runs before getUserDetails, so the map is read only after the session
        // has been checked.
        session.checkLogin();
        userData = session.getUserDetails();

        // A missing "locationName" key and a blank value both show the fallback text. For example,
        // "  " trims to "" and gives "No Location selected!...".
        if(userData.get("locationName")!= null && !userData.get("locationName").trim().isEmpty())
        {
            ((TextView) getActivity().findViewById(R.id.showSelectedLocation)).setText("Selected location is : "+userData.get("locationName"));
        }
        else{((TextView) getActivity().findViewById(R.id.showSelectedLocation)).setText("No Location selected!...");}
        // The autocomplete field is set up before the request is fired, so it is usable while the
        // location list loads.
        initiateLocationListAutoComplete();
        getLocationList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initiateLocationListAutoComplete() {
        // With a threshold of 1, suggestions are requested as soon as the first character is
        // typed.
        locationListTextView.setThreshold(1);
        locationListTextView.setAdapter(new LocationAutoCompleteAdapter(getActivity()));
        // The progress bar is given to the custom text view to show while suggestions are being
        // fetched.
        locationListTextView.setLoadingIndicator((android.widget.ProgressBar) getActivity().findViewById(R.id.stocklist_loading_indicator));
        locationListTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's items are cast to Location here, so its getItem must return
                // Location objects.
                selectedLocation =(Location) adapterView.getItemAtPosition(position);
                locationListTextView.setText(selectedLocation.getName());
                // The choice is written to the session at once. The next time this screen opens,
                // the check in onActivityCreated finds the name and shows it.
                session.putLocationDetails(selectedLocation.getId(),selectedLocation.getName());
                ((TextView) getActivity().findViewById(R.id.showSelectedLocation)).setText("Selected location : "+selectedLocation.getName());
            }
        });
        locationListTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Hide the soft keyboard
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        });
    }

    public void getLocationList() {
      // The dialog is shown before the call is queued, and both callbacks dismiss it. Retrofit
      // delivers these callbacks on the main thread, so touching views inside them is allowed.
      pd.show();
        apiInterface.getServiceEnabledLocation(new CommonRequest()).enqueue(new Callback<LocationResponse> () {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                pd.dismiss();
                LocationResponse locationResponse = response.body();
                // isAdded() is checked so that a response arriving after the fragment has left its
                // activity does not touch getActivity(). Success is the literal string "true", so
                // "TRUE" counts as failure.
                if (locationResponse != null && locationResponse.getSuccess().equals("true") && isAdded()) {
                        ((TextView) getActivity().findViewById(R.id.locationNames)).setText("Our service enabled locations : "+locationResponse.getEcatLoc());
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                // On failure the dialog is still dismissed, and nothing is shown to the user.
                call.cancel();
                pd.dismiss();
            }
        });
    }
    /**
     * The dialog is cancelled on stop, destroy and detach so it does not stay on screen after the
     * fragment goes away. The null check covers teardown before onActivityCreated ran.
     */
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

    @Override
    public void onDetach() {
        if(pd!= null) {
            pd.cancel();
        }
        super.onDetach();
    }
}
