/*
 * Lets a hotel user pick one of its menus from a spinner, list that menu's sub-menu items, and
 * send an item's status to the server when the list adapter reports an interaction on it.
 * onActivityCreated prepares the session data, progress dialog and API interface, then
 * initiateSetUp wires the spinner, list, swipe-to-refresh and empty view and requests the menu
 * list. A successful menu reply fills the spinner. A selection, refresh or empty-view tap then
 * loads sub-menus for the menu at selectedMenuPosition, or reloads menus when none are held.
 * processScreen picks the list or the empty-data view after each reply.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.adapter.HotelSettingRecyclerViewAdapter;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.HotelRequest;
import com.ixlaren.thanima.serverUtils.MenuRequest;
import com.ixlaren.thanima.serverUtils.MenuResponse;
import com.ixlaren.thanima.serverUtils.SubMenuRequest;
import com.ixlaren.thanima.serverUtils.SubMenuResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotelSettingsFragment extends Fragment implements OnListFragmentInteractionListener{

    private RecyclerView recyclerView;

    APInterface apiInterface;

    /**
     * Index into menuList of the chosen menu. It matches the spinner position because
     * spinnerCategories is built from menuList in the same order, and loadMenuSpinner resets it to
     * 0.
     */
    private int selectedMenuPosition = 0;

    private HotelSettingRecyclerViewAdapter adapter;

    /**
     * One progress dialog, made in onActivityCreated and reused by every request here. It is not
     * cancelable, so the user waits for each reply.
     */
    private AlertDialog pd;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Menus from the last successful menu reply, null until then. loadSubmenuDataFromServer treats
     * null or empty as a cue to fetch menus again.
     */
    private List<HotelMenu> menuList;

    Spinner hotelMenuSpinner;

    SessionManager session;
    HashMap<String,String> userData;

    /**
     * Backing list of the spinner's ArrayAdapter. It is cleared and refilled in place, so the
     * adapter must be notified after each change.
     */
    final List<String> spinnerCategories = new ArrayList<>();

    View emptyView ;

    TextView emptyViewText ;

    public HotelSettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hotel_activity_settings, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Session, dialog and API interface must exist before initiateSetUp, because it ends with
        // the first request, which shows pd and uses apiInterface.
        session = new SessionManager(getActivity());
        session.checkLogin();
        userData = session.getUserDetails();
        pd = new SpotsDialog(getContext(), R.style.Custom);
        pd.setCancelable(false);
        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Cancels the dialog when the screen stops, so it does not stay over the next screen while
        // a request is still running.
        if (pd!= null)
            pd.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {

        if (pd!= null)
            pd.cancel();
        super.onDestroy();
    }

    public void initiateSetUp()  {
        // Views are looked up through the activity rather than the view returned by onCreateView,
        // so this must run once the activity's hierarchy holds the inflated layout, as it does
        // from onActivityCreated.
        hotelMenuSpinner = getActivity().findViewById(R.id.hotelMenuSpinner);

        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);

        ArrayAdapter<String> categoriesSpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,spinnerCategories);
        categoriesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        hotelMenuSpinner.setAdapter(categoriesSpinnerAdapter);
        hotelMenuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection records the position and reloads sub-menus for that menu, using
                // the cached userData field.
                selectedMenuPosition = position;
                loadSubmenuDataFromServer(userData.get("userType"), userData.get("userId"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The list, refresh and retry wiring and the first menu request all run only when
        // R.id.list is a RecyclerView.
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            Context context = getContext();
            recyclerView = getActivity().findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            ArrayList<HotelSubMenu> menu = new ArrayList<>();

            // Starts empty; rows arrive through addAll after a sub-menu reply, and this fragment
            // is the listener that receives item interactions.
            adapter = new HotelSettingRecyclerViewAdapter(getActivity(), menu, this);

            recyclerView.setAdapter(adapter);


            swipeContainer =  getActivity().findViewById(R.id.swipeContainer);

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> userData = session.getUserDetails();

                    // Existing rows are cleared before the request, so the list is empty while the
                    // reload is in flight.
                    adapter.clear();
                    loadSubmenuDataFromServer(userData.get("userType"), userData.get("userId"));
                }
            });

            // Tapping the empty view retries; with no menus held the call falls through to a menu
            // reload instead.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> userData = session.getUserDetails();
                    loadSubmenuDataFromServer(userData.get("userType"), userData.get("userId"));
                }
            });

            // Only menus are requested here; sub-menus follow once the spinner gets entries and
            // reports a selection.
            loadMenuDataFromServer(userData.get("userType"), userData.get("userId"));

        }
    }

    /**
     * Shows the list when isList is true, otherwise the empty view with message. Both branches
     * stop the swipe indicator, so a pull-to-refresh ends whatever the reply.
     */
    private void processScreen(boolean isList, String message) {
        if (isList) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else  {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyViewText.setText(message);

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    public void loadMenuDataFromServer(String userType, String userId) {
        pd.show();
        Call<MenuResponse> menuCall;
        HotelRequest hotelRequest;
        // The user id fills both of the first two request fields, and the stored user type is
        // converted by Constants.getUserTypeValue before sending.
        hotelRequest = new HotelRequest(userId,userId, Constants.getUserTypeValue(userType));
        menuCall = apiInterface.getMenuListForChangeSoldOut(hotelRequest);

        menuCall.enqueue(new Callback<MenuResponse>() {
            @Override
            public void onResponse(Call<MenuResponse> call, Response<MenuResponse> response) {
                MenuResponse menuResponse = response.body();

                // An error reply has no body. Success is the string "true", not a boolean. On a
                // failed reply the dialog closes, the spinner keeps its old entries and the list or
                // the empty view is shown as after a failed sub-menu load.
                if(menuResponse != null && menuResponse.getSuccess().equals("true")) {
                    pd.dismiss();
                    loadMenuSpinner(menuResponse.getoList());
                } else {
                    pd.dismiss();
                    // Example: if the adapter still holds rows, isListEmpty is false, so
                    // processScreen(true, ...) keeps the list visible; with no rows the empty view
                    // shows the message.
                    processScreen(adapter.isListEmpty() ? false : true, "No Data Available...");
                }
            }

            @Override
            public void onFailure(Call<MenuResponse> call, Throwable t) {
                // A transport failure uses the same list-or-empty choice, but with the loading
                // error text.
                call.cancel();
                pd.dismiss();
                processScreen(adapter.isListEmpty() ? false : true, "Error in Loading data...");
            }
        });
    }

    /**
     * Replaces the spinner entries with the menu names in list order and resets the selection
     * index to 0. list must be non-null, since the loop iterates it directly. A Spinner reports a
     * selection once its adapter gains entries, which is what starts the first sub-menu load.
     */
    public void loadMenuSpinner(ArrayList<HotelMenu> list) {
        this.menuList = list;
        selectedMenuPosition = 0 ;
        spinnerCategories.clear();
        for (HotelMenu menu : list) {
            spinnerCategories.add(menu.getMenuName());
        }
        ((BaseAdapter)hotelMenuSpinner.getAdapter()).notifyDataSetChanged();
    }

    public void loadSubmenuDataFromServer(String userType, String userId) {
        // Sub-menus need a chosen menu, so with no menus held this requests the menu list instead.
        // For example, after a menu reply with an empty list, every retry or refresh goes back to
        // the menu request.
        if (menuList!= null && (!menuList.isEmpty())) {
            // selectedMenuPosition must lie inside menuList; loadMenuSpinner resets it to 0
            // whenever menuList is replaced.
            HotelMenu menu = this.menuList.get(selectedMenuPosition);
            if (menu == null) {
                Toast.makeText(getContext(),"Error in Loading data...",Toast.LENGTH_SHORT).show();
                return;
            } else {
                pd.show();
                Call<SubMenuResponse> subMenuCall;
                MenuRequest menuRequest;
                menuRequest = new MenuRequest(userId, menu.getMenuId(),"");
                subMenuCall = apiInterface.getSubMenuListForChangeSoldOut(menuRequest);
                subMenuCall.enqueue(new Callback<SubMenuResponse>() {
                    @Override
                    public void onResponse(Call<SubMenuResponse> call, Response<SubMenuResponse> response) {
                        SubMenuResponse subMenuResponse = response.body();
                        if(subMenuResponse != null && subMenuResponse.getSuccess().equals("true")) {
                            // A successful reply with a null or empty list clears the rows and
                            // shows the empty view. Otherwise the rows are replaced by the new
                            // sub-menus, not appended to.
                            if (subMenuResponse.getoList() == null || subMenuResponse.getoList().size() == 0) {
                                adapter.clear();
                                processScreen(false, "No Data Available...");
                                pd.dismiss();
                            } else {
                                adapter.clear();
                                adapter.addAll(subMenuResponse.getoList());
                                processScreen(true, "No Data Available...");
                                pd.dismiss();
                            }
                        } else {
                            // On an unsuccessful reply the rows are cleared before processScreen
                            // reads isListEmpty, so the choice rests on the adapter state after
                            // clear().
                            adapter.clear();
                            processScreen(adapter.isListEmpty() ? false : true, "No Data Available...");
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<SubMenuResponse> call, Throwable t) {
                        // A transport failure leaves the current rows untouched and keeps them
                        // visible if any remain.
                        call.cancel();
                        processScreen(adapter.isListEmpty() ? false : true, "Error in Loading data...");
                        pd.dismiss();
                    }
                });
            }
        } else {
            loadMenuDataFromServer(userType, userId);
        }
    }

    /**
     * The remaining listener overloads serve other list types and do nothing on this screen.
     */
    @Override
    public void onListFragmentInteraction() {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerOrder item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerPost item, String type) {

    }

    @Override
    public void onListFragmentInteraction(HotelMenu item) {

    }

    @Override
    public void onListFragmentInteraction(final HotelSubMenu item) {
        // The reply may come after the user has left the screen, when getContext() is null.
        final Context context = getContext();
        // Sends the submenu id with the status the item holds at call time. The reply only
        // produces a toast, so the row is neither reloaded nor changed here on success or failure.
        pd.show();
        Call<SubMenuResponse> soldOutCall;
        SubMenuRequest subMenuRequest;
        subMenuRequest = new SubMenuRequest(userData.get("userId"), item.getSubmenuId(), item.getStatus());
        soldOutCall = apiInterface.updateSubMenuChangeSoldOut(subMenuRequest);
        soldOutCall.enqueue(new Callback<SubMenuResponse>() {
            @Override
            public void onResponse(Call<SubMenuResponse> call, Response<SubMenuResponse> response) {
                SubMenuResponse subMenuResponse = response.body();
                if(subMenuResponse != null && subMenuResponse.getSuccess().equals("true")) {
                    pd.dismiss();
                    Toast.makeText(context, "Status updated...",Toast.LENGTH_SHORT).show();

                } else {
                    pd.dismiss();
                    Toast.makeText(context, "Details not updated...",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubMenuResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(context, "Network connection failed...",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }
}
