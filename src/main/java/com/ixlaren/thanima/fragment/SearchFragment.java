/*
 * Shows search results in a four-column grid and fetches them from the server page by page, using
 * the search field's text and the logged-in user's session details. Once the activity exists,
 * initiateSetUp finds the views through the activity, wires the refresh, bottom-reached,
 * empty-view, search and change-location handlers, and loads the first page. Each load asks for
 * the window from startPosition to endPosition. A successful reply appends its items and moves the
 * window on by 20, while refresh and search clear the list and reset the window to 1 and 20.
 * Tapping a result opens the table order screen for that result's table.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlaren.thanima.R;
import com.ixlaren.thanima.TableOrderActivity;
import com.ixlaren.thanima.adapter.SearchRecyclerViewAdapter;
import com.ixlaren.thanima.custom.LoadMoreListener;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.SearchRequest;
import com.ixlaren.thanima.serverUtils.SearchResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements OnListFragmentInteractionListener {

    APInterface apiInterface;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Bounds of the result window sent with each request. They start at 1 and 20 and are reset to
     * those values by setup, refresh and search. onResponse moves both on by 20 after appending a
     * reply.
     */
    private int startPosition = 1, endPosition = 20;
    private SearchRecyclerViewAdapter adapter;
    /**
     * Read only by the change-location click, which calls it without a null check, so it must be
     * set before that button can be tapped.
     */
    OnFragmentInteractionListener mListener;
    View emptyView;
    TextView emptyViewText;
    EditText searchEditText;
    SessionManager session;
    HashMap<String, String> userData;
    /**
     * Loading dialog for the latest request. It is cancelled in onStop and onDestroy so it does
     * not outlive the visible screen.
     */
    private AlertDialog pd;

    public interface OnFragmentInteractionListener {
        void onLoadPage(int pageId, Bundle bundle);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout. Every view lookup happens later in initiateSetUp through the
        // activity.
        View view = inflater.inflate(R.layout.hotel_activity_search, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API client has to exist before initiateSetUp, because setup ends by sending the
        // first search request.
        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clears any text restored into the search field after recreation, so the field starts
        // empty.
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        if (pd != null)
            pd.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (pd != null)
            pd.cancel();
        super.onDestroy();
    }

    /**
     * Views are looked up through the activity rather than the fragment's own view. The window is
     * reset here, so a repeated setup starts again from the first page.
     */
    public void initiateSetUp() {
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        searchEditText = getActivity().findViewById(R.id.searchEditText);

        startPosition = 1;
        endPosition = 20;
        // If the list view is missing or is not a RecyclerView, no handler is wired and no request
        // is sent.
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {

            Context context = getActivity();
            recyclerView = getActivity().findViewById(R.id.list);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            ArrayList<Search> itemList = new ArrayList<>();
            // The fragment is passed as the adapter's listener, so taps on results come back to
            // onListFragmentInteraction(Search).
            adapter = new SearchRecyclerViewAdapter(getActivity(), itemList, this);
            recyclerView.setAdapter(adapter);

            swipeContainer = getActivity().findViewById(R.id.swipeContainer);

            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeContainer.setRefreshing(true);
                    HashMap<String, String> userData = session.getUserDetails();
                    // The list is cleared and the window reset before loading, so the refreshed
                    // results replace the old ones instead of being appended.
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    String query = searchEditText.getText().toString();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"), userData.get("locationId"), query);
                }
            });

            // Loads the next window without clearing the list, using whatever startPosition the
            // last successful reply left behind.
            adapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    String query = searchEditText.getText().toString();
                    HashMap<String, String> userData = session.getUserDetails();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"), userData.get("locationId"), query);


                }
            });

            // Tapping the empty view retries with the current window and query and does not clear
            // the list.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> userData = session.getUserDetails();
                    String query = searchEditText.getText().toString();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"), userData.get("locationId"), query);
                }
            });

            getActivity().findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> userData = session.getUserDetails();
                    // A new search behaves like a refresh: clear, reset to 1 and 20, then load.
                    // Any exception from hiding the keyboard is swallowed so it cannot stop the
                    // search.
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    String query = searchEditText.getText().toString();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"), userData.get("locationId"), query);

                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                }
            });

            getActivity().findViewById(R.id.changeLocation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onLoadPage(R.id.navigationLocationChange, null);
                }
            });

            // The session is created after the listeners are attached but before any of them can
            // fire, because they run later on the UI thread. checkLogin runs before the user
            // details are read.
            session = new SessionManager(getActivity());
            session.checkLogin();
            HashMap<String, String> userData = session.getUserDetails();
            String query = searchEditText.getText().toString();
            loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"), userData.get("locationId"), query);
        }
    }

    /**
     * Chooses between the list and the empty view and writes msg into the empty view only when
     * there is nothing to show. Both branches stop the pull-to-refresh spinner.
     */
    private void processScreen(boolean hasData, String msg) {
        if (hasData) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(msg);
            if (swipeContainer.isRefreshing())
                swipeContainer.setRefreshing(false);
        }
    }

    /**
     * The request is built from userId, locationId, the query and the current window. The userType
     * parameter is accepted but not included in it.
     */
    public void loadDataBasicDataFromServer(final String userType, final String userId, final String locationId, final String query) {
        // A fresh non-cancelable dialog is made for every request, and an earlier request's dialog
        // is closed first, so pd is the only one showing and the callbacks dismiss it.
        if (pd != null)
            pd.dismiss();
        pd = new SpotsDialog(getActivity(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        // The window start is captured at send time so the reply can be matched against the window
        // it was asked for.
        final int requestedStart = startPosition;
        SearchRequest request = new SearchRequest(userId, locationId, query, startPosition, endPosition);
        Call<SearchResponse> call = apiInterface.getFavouriteOutlets(request);
        call.enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                SearchResponse data = response.body();
                // Overlapping requests for one window: only the first reply fills it and moves the
                // window on; a reply for a window already filled, or reset since, adds nothing.
                if (requestedStart != startPosition)
                    return;
                if (data != null && data.getSuccess().equals("true")) {
                    // An empty reply shows the empty message only when the list is still empty.
                    // Otherwise the reply goes to the append branch.
                    if (adapter.isListEmpty() && (data.getSearchList() == null || data.getSearchList().size() == 0)) {
                        processScreen(false, "No Data Available...");
                        pd.dismiss();
                    } else {
                        adapter.addAll(data.getSearchList());
                        // For example, a first reply for 1..20 moves the window to 21..40, and the
                        // next bottom-reached load asks for that range.
                        startPosition = startPosition + 20;
                        endPosition = endPosition + 20;
                        processScreen(true, "No Data Available...");
                        pd.dismiss();
                    }
                } else {
                    // A null body or a success value other than "true" keeps the list on screen if
                    // it already holds items. Otherwise it shows the empty message.
                    processScreen(!adapter.isListEmpty(), "No Data Available...");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                call.cancel();
                // On a failed call the error text appears only when nothing has been loaded yet,
                // and existing results stay visible.
                processScreen(!adapter.isListEmpty(), "Error in Loading data...");
                pd.dismiss();
            }
        });
    }

    /**
     * Of the shared listener's callbacks, only the Search one does any work here. The other
     * overloads are left empty.
     */
    @Override
    public void onListFragmentInteraction(HotelMenu item) {

    }

    @Override
    public void onListFragmentInteraction() {

    }

    @Override
    public void onListFragmentInteraction(HotelSubMenu item) {

    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(CustomerOrder item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerPost item, String type) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {
        // The comparison uses equals against BigDecimal.ZERO, which is scale-sensitive. A count
        // returned as 0.0 or 0.00 would not match, and local data would still be deleted.
        if (!new DBHelper(getActivity()).getOrderCountByNotThisTableRoomNo(item.getTableUID()).equals(BigDecimal.ZERO))
            new DBHelper(getActivity()).deleteAllData();
        // The pop-up flag is stored in the session before the order screen starts.
        SessionManager sessionManager = new SessionManager(getActivity());
        sessionManager.putMessagePopUpNeedToShow(true);
        Intent i = new Intent(getActivity(), TableOrderActivity.class);
        // The extras tell TableOrderActivity that this entry did not come from the QR screen, and
        // pass the tapped result's table UID.
        i.putExtra("isFromQRSCreen", false);
        i.putExtra("tableUID", item.getTableUID());
        startActivity(i);
        // The fade transition replaces the default animation for this navigation only.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }
}
