/*
 * Shows the signed-in user's previous orders as a paged list, fetched twenty at a time. Customers
 * use the customer endpoint and any other user type uses the hotel endpoint. startPosition and
 * endPosition hold the request window: a reply that appends rows moves it forward, a swipe refresh
 * resets it, and reaching the list bottom requests the next window. processScreen picks the list
 * or the empty-data view after each reply, and tapping an order opens OrderDetailsActivity with
 * its fields as extras.
 */
package com.ixlaren.thanima.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixlaren.thanima.OrderDetailsActivity;
import com.ixlaren.thanima.R;
import com.ixlaren.thanima.adapter.OrderHistoryRecyclerViewAdapter;
import com.ixlaren.thanima.custom.LoadMoreListener;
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
import com.ixlaren.thanima.serverUtils.CustomerRequest;
import com.ixlaren.thanima.serverUtils.HotelRequest;
import com.ixlaren.thanima.serverUtils.OrderResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHistoryFragment extends Fragment implements OnListFragmentInteractionListener {

    private RecyclerView recyclerView;

    APInterface apiInterface;

    private OrderHistoryRecyclerViewAdapter adapter;

    /**
     * A new dialog is made on every load, so this holds the latest one for onStop and onDestroy to
     * cancel; it is null before the first load.
     */
    private AlertDialog pd;

    private SwipeRefreshLayout swipeContainer;

    SessionManager session;
    HashMap<String,String> userData;

    /**
     * Request window sent with each load, starting at 1 and 20. Each appending reply adds 20 to
     * both, so the second request asks for 21 and 40.
     */
    private int startPosition = 1;
    private int endPosition = 20;

    View emptyView ;

    TextView emptyViewText ;

    public OrderHistoryFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_history_activity, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API interface must exist before initiateSetUp, which ends with the first request.
        apiInterface = APIClient.getClient().create(APInterface.class);
        initiateSetUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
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

    public void initiateSetUp() {
        emptyView = getActivity().findViewById(R.id.emptyDataLayout);
        emptyViewText = getActivity().findViewById(R.id.emptyDataText);
        // Rewinds the window so a newly set-up view starts from the first page.
        this.startPosition = 1;
        this.endPosition = 20;
        if (getActivity().findViewById(R.id.list) instanceof RecyclerView) {
            FragmentActivity context = getActivity();
            recyclerView =  getActivity().findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            ArrayList<Order> list = new ArrayList<>();

            adapter = new OrderHistoryRecyclerViewAdapter(getActivity(), list, this);

            recyclerView.setAdapter(adapter);

            swipeContainer =  getActivity().findViewById(R.id.swipeContainer);

            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    swipeContainer.setRefreshing(true);

                    HashMap<String, String> userData = session.getUserDetails();

                    // Refresh clears the rows and rewinds the window to the first page before
                    // requesting it again.
                    adapter.clear();
                    startPosition = 1;
                    endPosition = 20;
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"));
                }
            });

            // When the adapter reports the bottom was reached, the next window is requested;
            // replies append, so rows build up page by page.
            adapter.setOnLoadMoreListener(new LoadMoreListener() {
                @Override
                public void onBottomReached(int position) {
                    HashMap<String,String> userData = session.getUserDetails();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"));

                }
            });

            // Tapping the empty view retries with the current window.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> userData = session.getUserDetails();
                    loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"));
                }
            });

            // session is assigned here, before the first request. The listeners above read it only
            // when they fire, by which time it is set.
            session = new SessionManager(getActivity());
            session.checkLogin();
            userData = session.getUserDetails();

            loadDataBasicDataFromServer(userData.get("userType"), userData.get("userId"));
        }
    }

    /**
     * Shows the list when isList is true, otherwise the empty view with message; both branches
     * stop the swipe indicator.
     */
    private void processScreen(boolean isList, String message) {
        if (isList) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyViewText.setText(message);

            if (swipeContainer.isRefreshing()) {
                swipeContainer.setRefreshing(false);
            }
        }
    }

    public void loadDataBasicDataFromServer(String userType, String userId) {
        // Each call makes and shows its own non-cancelable dialog and dismisses it in the
        // callback.
        pd = new SpotsDialog(getActivity(), R.style.Custom);
        pd.setCancelable(false);
        pd.show();
        Call<OrderResponse> orderCall;
        HotelRequest hotelRequest;
        CustomerRequest customerRequest;
        // userType must be non-null. Only the exact value "Customer" selects the customer
        // endpoint; any other type goes to the hotel endpoint with the type converted by
        // Constants.getUserTypeValue.
        if(userType.equals("Customer")) {
            customerRequest = new CustomerRequest(userId, startPosition, endPosition);
            orderCall = apiInterface.getCustomerPreviousOrders(customerRequest);
        } else {
            hotelRequest = new HotelRequest(userId,userId, Constants.getUserTypeValue(userType), startPosition, endPosition);
            orderCall = apiInterface.getHotelPreviousOrders(hotelRequest);
        }
        orderCall.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                OrderResponse orderResponse = response.body();
                if(orderResponse != null && orderResponse.getSuccess().equals("true")) {
                    // The empty view appears only when no rows are held and the page has none.
                    // Example: with 20 rows held and an empty reply for 21..40, control takes the
                    // else branch, keeps the list shown and moves the window to 41..60.
                    if (adapter.isListEmpty() && (orderResponse.getOrderList() == null || orderResponse.getOrderList().size() == 0)) {

                        processScreen(false,"No Data Available...");
                        pd.dismiss();
                    } else {

                        adapter.addAll(orderResponse.getOrderList());
                        startPosition += 20;
                        endPosition += 20;
                        processScreen(true,"No Data Available...");
                        pd.dismiss();
                    }
                } else {
                    // An unsuccessful reply keeps existing rows, does not move the window, and
                    // shows the empty view only if no rows are held.
                    processScreen(adapter.isListEmpty() ? false : true,"No Data Available...");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                // A transport failure likewise leaves rows and window as they are, with the
                // loading error text for the empty view.
                call.cancel();
                processScreen(adapter.isListEmpty() ? false : true,"Error in Loading data...");
                pd.dismiss();
            }
        });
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
        // Passes the order's fields to the details screen as extras; on this path Customer is
        // always "Self" and isFromNotification is false.
        Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
        intent.putExtra("orderNo",item.getOrderNo());
        intent.putExtra("Seller",item.getHotelName());
        intent.putExtra("tableroomId",item.getTableroomId());
        intent.putExtra("tableorRoomno",item.getTableorRoomno());
        intent.putExtra("Customer", "Self");
        intent.putExtra("orderNo",item.getOrderNo());
        intent.putExtra("orderType",item.getOrderType());
        intent.putExtra("orderDate",item.getOrderDate());
        intent.putExtra("amount",item.getAmount());
        intent.putExtra("status",item.getStatus());
        intent.putExtra("isFromNotification",false);

        startActivity(intent);
        // The fade animations apply to the activity transition just started.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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
    public void onListFragmentInteraction(HotelSubMenu item) {

    }
}
