/*
 * Shows the details of one order, fetched by the order number passed in the launching Intent, and
 * lets the user act on it according to the "userType" stored in the session. On load,
 * loadDataBasicDataFromServer picks the customer or hotel endpoint, and createAdapter fills a
 * parallax list whose header holds the order summary. createAdapter also decides which action area
 * is visible: the status spinner for hotel users, and for customers either the feedback popup or a
 * UPI payment button. A payment result comes back through onActivityResult, is parsed in
 * upiPaymentDataOperation and is reported with saveTransactionDataToServer. All requests share the
 * progress dialog in pd and refresh the screen by calling the loader again.
 */
package com.ixlaren.thanima;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixlaren.thanima.adapter.FeedbackRecyclerViewAdapter;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.receiver.ConnectivityReceiver;
import com.ixlaren.thanima.receiver.MyApplication;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.CommonResponse;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.OrderRequest;
import com.ixlaren.thanima.serverUtils.PaymentRequest;
import com.ixlaren.thanima.serverUtils.RatingRequest;
import com.ixlaren.thanima.serverUtils.SubMenuResponse;
import com.ixlaren.thanima.session.SessionManager;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the connectivity listener registered in onResume and as the item-interaction
 * listener handed to FeedbackRecyclerViewAdapter; every list-interaction callback is left empty.
 */
public class OrderDetailsActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, OnListFragmentInteractionListener {

    boolean isFromNotification;
    /**
     * List of ordered sub-menu items; createAdapter gives it a new ParallaxRecyclerAdapter after
     * every successful load.
     */
    RecyclerView recyclerView;
    View emptyView;
    TextView emptyViewText;
    String orderNo, orderStatus;
    /**
     * Last status picked in the spinner; it stays empty until the spinner reports a selection, and
     * the submit button checks for that.
     */
    String spinnerStatusStr = "";
    APInterface apiInterface;
    /**
     * Items of the most recent successful load, replaced by loadDataBasicDataFromServer and read
     * by the feedback popup; it stays empty until the first load succeeds.
     */
    List<HotelSubMenu> subMenuList = new ArrayList<>();
    /**
     * Progress dialog shared by every request. Each request method sets up its own dialog and
     * dismisses it in every callback branch.
     */
    private AlertDialog pd;
    SessionManager session;
    HashMap<String, String> userData;
    /**
     * Payment details copied from the loaded order by createAdapter and read by the payment
     * button; they stay empty until a load succeeds.
     */
    String payId = "", hotelName = "", totalAmount = "";

    final String GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user";
    final int GOOGLE_PAY_REQUEST_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionManager(this);
        // checkLogin runs before getUserDetails so that the session data used below, above all
        // "userType", is read only after the login check.
        session.checkLogin();
        userData = session.getUserDetails();
        apiInterface = APIClient.getClient().create(APInterface.class);

        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        orderNo = getIntent().getStringExtra("orderNo");
        // A missing order number is reported only by a toast; the load below still runs with that
        // value.
        if (orderNo == null || orderNo.isEmpty()) {
            Toast.makeText(this, "Order number not available...", Toast.LENGTH_SHORT).show();
        }

        View recyclerView = findViewById(R.id.screen_body);
        // The order is fetched only when screen_body really is a RecyclerView, because
        // processScreen and createAdapter both rely on this.recyclerView.
        if (recyclerView instanceof RecyclerView) {

            this.recyclerView = findViewById(R.id.screen_body);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            emptyView = findViewById(R.id.emptyDataLayout);
            emptyViewText = findViewById(R.id.emptyDataText);

            // All three action areas start hidden; createAdapter shows the right one once the
            // order and its status are known.
            findViewById(R.id.hotelActionLayout).setVisibility(View.GONE);
            findViewById(R.id.customerActionLayout).setVisibility(View.GONE);
            findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            loadDataBasicDataFromServer(userData.get("userType"), orderNo);
        }

        final Spinner statusSpinner = findViewById(R.id.statusSpinner);

        // Spinner Drop down elements
        final List<String> categories = new ArrayList<String>();
        // These labels are sent to the server unchanged as the new status. createAdapter compares
        // the loaded status with "Waiting For Payment" and "Order Completed" ignoring case, so
        // renaming either label changes which customer actions appear.
        categories.add("Preparing Your Order");
        categories.add("Out For Delivery");
        categories.add("Waiting For Payment");
        categories.add("Order Completed");
        categories.add("Cancelled");


        // Creating adapter for spinner
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        // attaching data adapter to spinner
        statusSpinner.setAdapter(dataAdapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerStatusStr = categories.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        findViewById(R.id.submitStatusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the case where no selection has been reported yet, so an empty status is
                // never sent.
                if (spinnerStatusStr.trim().isEmpty()) {
                    Toast.makeText(OrderDetailsActivity.this, "Please select Status...", Toast.LENGTH_SHORT).show();
                } else {
                    saveOrderStatusToServer(orderNo, spinnerStatusStr.trim());
                }
            }
        });


        // Opens the feedback popup with the items from the latest load; the layout is shown only
        // for a completed order that has not been reviewed.
        findViewById(R.id.customerActionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackPopup(subMenuList);
            }
        });

        findViewById(R.id.paymentActionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payId comes from the loaded order, so it is empty before the first successful
                // load or when the hotel has no pay id.
                if (payId == null || payId.isEmpty()) {
                    Toast.makeText(OrderDetailsActivity.this, "Merchant Google Pay Id not found...", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = new Uri.Builder()
                            .scheme("upi")
                            .authority("pay")
                            .appendQueryParameter("pa", payId)
                            .appendQueryParameter("pn", hotelName)
                            .appendQueryParameter("tn", "")
                            .appendQueryParameter("am", totalAmount)
                            .appendQueryParameter("cu", "INR")
                            .build();

                    try {
                        // The Intent is bound to one payment app package. If that app is missing,
                        // startActivityForResult throws and the catch below shows a toast. The
                        // result comes back to onActivityResult under GOOGLE_PAY_REQUEST_CODE.
                        Intent upiIntent = new Intent(Intent.ACTION_VIEW);
                        upiIntent.setData(uri);
                        upiIntent.setPackage(GOOGLE_PAY_PACKAGE_NAME);
                        startActivityForResult(upiIntent, GOOGLE_PAY_REQUEST_CODE);

                    } catch (Exception e) {
                        Toast.makeText(OrderDetailsActivity.this, "Unable to initiate Payment...", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public void onStop() {
        // Cancels any open progress dialog so that it does not outlive the activity window;
        // onDestroy does the same.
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

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();

    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(Context context, boolean isConnected) {
        showSnack(isConnected);
    }

    // Method to manually check connection status
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow takes the same path as the back button; every menu item is
        // reported as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It opens HomeActivity, clearing the
        // activities above it and selecting its list tab through the "navigationTabId" extra, then
        // finishes this screen with a fade.
        Intent returnIntent = new Intent(this, HomeActivity.class);
        returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        returnIntent.putExtra("navigationTabId", R.id.navigationList);
        startActivity(returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showSnack(boolean isConnected) {
        // Only a lost connection is announced; reconnecting shows nothing.
        if (!isConnected) {
            Snackbar.make(findViewById(R.id.app_root), "Sorry! Not connected to internet", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    /**
     * Shows a full-screen popup where a customer rates the order as a whole and each item, then
     * sends the result. Any exception while building the popup is caught and only printed, so the
     * popup may not appear.
     */
    private void showFeedbackPopup(final List<HotelSubMenu> orderList) {
        try {
            final PopupWindow feedbackPopup;

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.order_details_popup_send_feedback, findViewById(R.id.sendFeedbackPopup));
            // The popup is focusable (last argument true), so it takes input while shown and the
            // touch-outside setting below can close it.
            feedbackPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            feedbackPopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            feedbackPopup.setOutsideTouchable(true);

            View recyclerListView = popupView.findViewById(R.id.list);
            if (recyclerListView instanceof RecyclerView) {

                RecyclerView listView = popupView.findViewById(R.id.list);
                listView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                // The adapter starts with an empty list and is then filled with addAll. It
                // receives this activity as its listener, and it may set each item's rating and
                // reviewed flag that the send handler reads.
                FeedbackRecyclerViewAdapter adapter = new FeedbackRecyclerViewAdapter(OrderDetailsActivity.this, new ArrayList<HotelSubMenu>(), this);
                listView.setAdapter(adapter);
                adapter.addAll(orderList);
            }

            final RatingBar ratingBar = popupView.findViewById(R.id.ratingBar);
            final EditText customerFeedbackText = popupView.findViewById(R.id.customerFeedbackText);
            Button sendButton = popupView.findViewById(R.id.sendFeedbackButton);
            Button cancelButton = popupView.findViewById(R.id.cancelFeedbackButton);
            ImageView closeButton = popupView.findViewById(R.id.feedbackPopupClose);

            // Tints the three RatingBar layers. Index 2 is the filled stars, 0 the empty ones and
            // 1 the partly filled ones, as the inline notes say.
            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.SRC_ATOP); // for filled stars
            stars.getDrawable(0).setColorFilter(Color.parseColor("#ababab"), PorterDuff.Mode.SRC_ATOP);   // for empty stars
            stars.getDrawable(1).setColorFilter(Color.parseColor("#000015"), PorterDuff.Mode.SRC_ATOP); // for partially filled stars

            // Builds one feedback entry per ordered item and counts how many parts of the review
            // were actually given. A rated item counts once, a whole-order rating counts once and
            // non-blank text counts once. For example, three items with one rated, zero stars and
            // blank text give count 1 and are sent; nothing rated, zero stars and blank text give
            // 0 and only a toast.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<HotelSubMenu> submenuFeedbacks = new ArrayList<>();
                        int count = 0;

                        String feedbackStr = customerFeedbackText.getText().toString();
                        // The rating is cut to a whole number, so 3.5 stars is sent as 3 and 0.5
                        // stars becomes 0, which does not count as a review.
                        int rating = (int) ratingBar.getRating();

                        for (HotelSubMenu hotelSubMenu : orderList) {
                            HotelSubMenu item = new HotelSubMenu();
                            // Only items with isReviewed == 1 keep their rating. Every other item
                            // is still sent, marked with rating -1 and isReviewed 0, so the
                            // request always lists every ordered item.
                            if (hotelSubMenu.isReviewed() == 1) {
                                count = count + 1;
                                item.setSubmenuId(hotelSubMenu.getSubmenuId());
                                item.setRating(hotelSubMenu.getRating());
                                item.setIsReviewed(hotelSubMenu.isReviewed());
                                submenuFeedbacks.add(item);
                            } else {
                                item.setSubmenuId(hotelSubMenu.getSubmenuId());
                                item.setRating(-1);
                                item.setIsReviewed(0);
                                submenuFeedbacks.add(item);
                            }
                        }

                        if (rating > 0) {
                            count = count + 1;
                        }
                        if (feedbackStr != null && !feedbackStr.trim().isEmpty()) {
                            count = count + 1;
                        }
                        if (count <= 0) {
                            Toast.makeText(OrderDetailsActivity.this, "Please provide at least one Review...", Toast.LENGTH_SHORT).show();
                        } else {
                            sendFeedbackAndRating(feedbackPopup, orderNo, feedbackStr, rating, submenuFeedbacks);
                        }
                    } catch (Exception e) {
                        // Any failure while building the request is only logged and the popup
                        // stays open.
                        Log.e("Error in update", e.getMessage());
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackPopup.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feedbackPopup.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order-level comment and rating together with the per-item feedback. The popup
     * closes only after the server reports success, so a failed send keeps the user's input on
     * screen.
     */
    private void sendFeedbackAndRating(final PopupWindow feedbackPopup, final String orderNo, String comment, int rating, List<HotelSubMenu> submenuFeedbacks) {
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        pd.show();
        Order order = new Order();
        order.setOrderNo(orderNo);
        order.setCustomerFeedBack(comment);
        order.setRating(rating);
        RatingRequest request = new RatingRequest(order, submenuFeedbacks);

        Call<CommonResponse> mCall = apiInterface.sendCustomerFeedback(request);
        mCall.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse commonResponse = response.body();
                // Success means a non-null body whose success field equals the string "true"; any
                // other body, or an HTTP error with no body, takes the retry branch.
                if (commonResponse != null && commonResponse.getSuccess().equals("true")) {
                    Toast.makeText(OrderDetailsActivity.this, "Feedback Submitted...", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    feedbackPopup.dismiss();
                    // Reloads the order after feedback. createAdapter shows the feedback action
                    // only while the order's isReviewed is 0, so the action disappears if the
                    // server now marks the order as reviewed.
                    loadDataBasicDataFromServer(userData.get("userType"), orderNo);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, "Details not submitted. Please try again...", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                Toast.makeText(OrderDetailsActivity.this, "Error in submit data...", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }

    /**
     * Switches between the item list and the empty-state layout; the message is used only in the
     * empty state.
     */
    private void processScreen(boolean isDataAvailable, String errorMessage) {
        if (isDataAvailable) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewText.setText(errorMessage);
        }
    }

    /**
     * Sends the status chosen in the spinner for this order. On success it records the status and
     * reloads the order, so the header and action areas reflect the new status. On failure it
     * shows the empty view with a message.
     */
    public void saveOrderStatusToServer(final String orderNo, final String status) {
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        OrderRequest request = new OrderRequest(orderNo, status);
        Call<CommonResponse> call = apiInterface.saveCustomerOrderStatus(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body() != null && response.body().getSuccess().equals("true")) {
                    orderStatus = status;
                    processScreen(true, "No Data Available...");
                    pd.dismiss();
                    loadDataBasicDataFromServer(userData.get("userType"), orderNo);
                } else {
                    processScreen(false, "No Data Available...");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                processScreen(false, "Network connection failed...");
                pd.dismiss();
            }
        });
    }

    /**
     * Loads the order header and its item lines. Any userType other than exactly "Customer" uses
     * the hotel endpoint, and both endpoints take an OrderRequest built from the order number
     * alone. Each call makes a new progress dialog in pd, replacing the previous one.
     */
    public void loadDataBasicDataFromServer(String userType, String orderNo) {
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        pd.show();

        Call<SubMenuResponse> call;
        if (!userType.equals("Customer")) {
            OrderRequest request = new OrderRequest(orderNo);
            call = apiInterface.getHotelPreviousOrderDetails(request);
        } else {
            OrderRequest request = new OrderRequest(orderNo);
            call = apiInterface.getCustomerPreviousOrderDetails(request);
        }

        call.enqueue(new Callback<SubMenuResponse>() {
            @Override
            public void onResponse(Call<SubMenuResponse> call, Response<SubMenuResponse> response) {
                SubMenuResponse desResponse = response.body();
                if (desResponse != null && desResponse.getSuccess().equals("true")) {
                    // Data counts as present only when the item list has entries; an order with no
                    // items shows "No Data Available..." even if its header came back.
                    if (desResponse.getoList() != null && desResponse.getoList().size() != 0) {
                        List<Order> orderList = desResponse.getMainList();

                        // The header comes from the first entry of the main list. When that list
                        // is null or empty, a blank Order is used with the items instead.
                        Order order = new Order();
                        if (orderList != null && orderList.size() != 0) {
                            order = orderList.get(0);
                        }
                        // Keeps the items in the field so the feedback popup later works on the
                        // same list that is shown.
                        subMenuList = desResponse.getoList();
                        processScreen(true, "No Data Available...");
                        createAdapter(recyclerView, order, subMenuList);
                        pd.dismiss();
                    } else {
                        processScreen(false, "No Data Available...");
                        pd.dismiss();
                    }
                } else {
                    processScreen(false, "No Data Available...");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<SubMenuResponse> call, Throwable t) {
                call.cancel();
                processScreen(false, "Network connection failed...");
                pd.dismiss();
            }
        });
    }

    /**
     * Binds the items to a parallax list, fills the header and totals from the order, copies the
     * payment fields, and picks visible actions by user type and order status. It runs again after
     * every successful load, replacing the adapter and header each time.
     */
    private void createAdapter(RecyclerView list, final Order order, final List<HotelSubMenu> orderList) {
        final ParallaxRecyclerAdapter<HotelSubMenu> adapter = new ParallaxRecyclerAdapter<HotelSubMenu>(orderList) {
            @Override
            public void onBindViewHolderImpl(final RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<HotelSubMenu> parallaxRecyclerAdapter, final int i) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                holder.mItem = parallaxRecyclerAdapter.getData().get(i);
                holder.title.setText(holder.mItem.getSubmenuName());
                // Amount and quantity go through the rounding helpers in Constants and are shown
                // in plain, non-scientific notation, with a rupee sign before the amount.
                holder.amount.setText(" ₹ " + Constants.roundStrAmount(holder.mItem.getAmount()).toPlainString());
                holder.quantity.setText(Constants.roundStrNumber(holder.mItem.getQty()).toPlainString());
                try {
                    // A quantity of exactly "0" hides the quantity and the multiply sign for that
                    // row. The check compares strings, so "0.0" does not hide them, and any
                    // exception from the check is ignored.
                    if (holder.mItem.getQty().equals("0")) {
                        holder.quantity.setVisibility(View.INVISIBLE);
                        holder.multipleSymbol.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<HotelSubMenu> parallaxRecyclerAdapter, int type) {
                return new ViewHolder(getLayoutInflater().inflate(R.layout.order_details_recycler_view, viewGroup, false));
            }

            @Override
            public int getItemCountImpl(ParallaxRecyclerAdapter<HotelSubMenu> parallaxRecyclerAdapter) {
                // The count comes from the list passed into createAdapter, which setData below
                // also hands to the adapter.
                return orderList.size();
            }
        };

        list.setLayoutManager(new LinearLayoutManager(this));
        // The header is inflated into the list but not attached to it; setParallaxHeader installs
        // it as the scrolling parallax header.
        View header = getLayoutInflater().inflate(R.layout.order_details_header, list, false);
        adapter.setParallaxHeader(header, list);
        adapter.setData(orderList);
        list.setAdapter(adapter);

        // These values feed the UPI link built by the payment button click handler.
        payId = order.getPayId();
        hotelName = order.getHotelName();
        totalAmount = Constants.roundStrAmount(order.getAmount()).toPlainString();

        // Customer view: the hotel-only header blocks and the status spinner are hidden.
        if (userData.get("userType").equals("Customer")) {
            header.findViewById(R.id.customer_view_block1).setVisibility(View.VISIBLE);
            header.findViewById(R.id.hotel_view_block1).setVisibility(View.GONE);
            header.findViewById(R.id.hotel_view_block2).setVisibility(View.GONE);
            findViewById(R.id.hotelActionLayout).setVisibility(View.GONE);

            // The three status branches select at most one customer action. A completed order not
            // yet reviewed shows feedback. "Waiting For Payment" shows the payment button only
            // when the order has a pay id. Any other status shows neither.
            if (order.getStatus().equalsIgnoreCase("Order Completed") && order.getIsReviewed() == 0) {
                findViewById(R.id.customerActionLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("Waiting For Payment")) {
                findViewById(R.id.customerActionLayout).setVisibility(View.GONE);

                if (order.getPayId() == null || order.getPayId().isEmpty()) {
                    findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.customerActionLayout).setVisibility(View.GONE);
                findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            }

            // A successful payment status wins over the status branches above: the done marker is
            // shown and the payment button is hidden even while the order is waiting for payment.
            if (order.getPaymentStatus().equalsIgnoreCase("success")) {
                findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
                findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            } else {
                findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
            }
        } else {
            // Hotel view: the status spinner is shown, and every customer action and the payment
            // markers are hidden.
            header.findViewById(R.id.customer_view_block1).setVisibility(View.GONE);
            findViewById(R.id.hotelActionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.customerActionLayout).setVisibility(View.GONE);
            findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
            findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);

            // The customer name and mobile blocks are shown only when those fields are non-blank.
            if (order.getCustomerName() == null || order.getCustomerName().trim().isEmpty()) {
                header.findViewById(R.id.hotel_view_block1).setVisibility(View.GONE);
            } else {
                header.findViewById(R.id.hotel_view_block1).setVisibility(View.VISIBLE);
            }

            if (order.getMobile() == null || order.getMobile().trim().isEmpty()) {
                header.findViewById(R.id.hotel_view_block2).setVisibility(View.GONE);
            } else {
                header.findViewById(R.id.hotel_view_block2).setVisibility(View.VISIBLE);
            }
        }

        //set up header and totals
        try {
            ((TextView) header.findViewById(R.id.displayHotelName)).setText(order.getHotelName());
            ((TextView) header.findViewById(R.id.displayCustomerName)).setText(order.getCustomerName());
            ((TextView) header.findViewById(R.id.displayCustomerMobile)).setText(order.getMobile());
            ((TextView) header.findViewById(R.id.displayOrderNo)).setText(order.getOrderType() + "-" + order.getOrderNo());
            ((TextView) header.findViewById(R.id.displayTableNumber)).setText(order.getTableorRoomno());
            ((TextView) header.findViewById(R.id.displayOrderDate)).setText(order.getOrderDate());
            ((TextView) header.findViewById(R.id.displayOrderStatus)).setText(order.getStatus());
            ((TextView) header.findViewById(R.id.displayCusAddress)).setText(order.getCusAddress());

            ((TextView) findViewById(R.id.totalCount)).setText(orderList.size() + " Items");
            ((TextView) findViewById(R.id.totalAmount)).setText(" ₹ " + Constants.roundStrAmount(order.getAmount()).toPlainString());

            // The footer message is hidden and cleared when the order has no message, so text from
            // an earlier load does not stay on screen.
            if (order.getMsg() == null || order.getMsg().isEmpty()) {
                ((TextView) findViewById(R.id.footerMessage)).setText("");
                findViewById(R.id.footerMessage).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.footerMessage)).setText(order.getMsg());
                findViewById(R.id.footerMessage).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holds the row views looked up once per inflated row, and the item currently bound, which
     * onBindViewHolderImpl sets.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mView;
        private final TextView title, quantity, amount;
        private final ImageView multipleSymbol;
        private HotelSubMenu mItem;

        private ViewHolder(View view) {
            super(view);
            mView = view;

            title = view.findViewById(R.id.title);
            quantity = view.findViewById(R.id.quantity);
            amount = view.findViewById(R.id.amount);
            multipleSymbol = view.findViewById(R.id.multipleSymbol);
        }
    }

    @Override
    public void onListFragmentInteraction(CustomerPost item, String mode) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {

    }

    @Override
    public void onListFragmentInteraction(HotelSubMenu item) {

    }

    @Override
    public void onListFragmentInteraction() {

    }

    @Override
    public void onListFragmentInteraction(Order item) {

    }

    @Override
    public void onListFragmentInteraction(HotelMenu item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerOrder item) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the result of the payment Intent. Both RESULT_OK and result code 11 are
        // treated as a finished payment flow and have their data read.
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("main ", "response " + resultCode);
        switch (requestCode) {
            case GOOGLE_PAY_REQUEST_CODE:
                if (RESULT_OK == resultCode || resultCode == 11) {
                    // The payment app's reply is expected in the "response" extra. A missing
                    // Intent is passed on as "nothing", which the parser treats as a cancellation.
                    if (data != null) {
                        String upiResponse = data.getStringExtra("response");
                        Log.e("UPI", "onActivityResult: " + upiResponse);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(upiResponse);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Log.e("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }

                    //when user simply back without payment
                } else {
                    Log.e("UPI", "onActivityResult: " + "Return data is null");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }

    /**
     * Parses the UPI reply, a query-style string such as "Status=SUCCESS&ApprovalRefNo=R1". The
     * pairs are split on "&" and "=", and keys are compared ignoring case. That example gives
     * status "success" and approvalRefNo "R1", so the transaction is saved. A null reply becomes
     * "discard", and like "nothing" it has no "=" and is marked as cancelled by the user.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        // Nothing is parsed or saved while offline; the user only sees a toast.
        if (isConnectionAvailable(OrderDetailsActivity.this)) {
            String str = data.get(0);
            Log.e("UPIPAY", "upiPaymentDataOperation: " + str);
            String paymentCancel = "";
            if (str == null) str = "discard";
            String status = "";
            String approvalRefNo = "";
            String response[] = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String equalStr[] = response[i].split("=");
                // A segment without "=" marks the payment as cancelled, but a "success" status is
                // checked first below, so a success still wins over the cancelled mark.
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        approvalRefNo = equalStr[1];
                    }
                } else {
                    paymentCancel = "Payment cancelled by user";
                }
            }

            // Only a status of exactly "success" after lowercasing is saved to the server; any
            // other status, or none, ends in a cancel or failure toast.
            if (status.equals("success")) {
                //Code to handle successful transaction here.
                saveTransactionDataToServer(userData.get("userId"), userData.get("userType"), orderNo, approvalRefNo);
            } else if ("Payment cancelled by user".equals(paymentCancel)) {
                Toast.makeText(OrderDetailsActivity.this, "Payment cancelled by user...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OrderDetailsActivity.this, "Transaction failed.Please try again...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(OrderDetailsActivity.this, "Internet connection is not available. Please check and try again...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a completed payment for this order to the server, with the reference from the UPI
     * reply. It reuses the dialog already in pd instead of creating one.
     */
    private void saveTransactionDataToServer(String hotelId, String hotelName, final String orderId, String transId) {
        pd.show();
        PaymentRequest request = new PaymentRequest(hotelId, hotelName, orderId, transId);
        Call<CommonResponse> call = apiInterface.updatePaymentStatus(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                CommonResponse desResponse = response.body();
                // On success the paid marker replaces the payment button. On a rejected response
                // the payment button is shown again so the user can retry; a network failure
                // leaves both as they were.
                if (desResponse != null && desResponse.getSuccess().equals("true")) {
                    pd.dismiss();
                    Toast.makeText(OrderDetailsActivity.this, desResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    findViewById(R.id.paymentDoneButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.paymentActionButton).setVisibility(View.GONE);
                } else {
                    pd.dismiss();
                    Toast.makeText(OrderDetailsActivity.this, "Details not saved...", Toast.LENGTH_SHORT).show();
                    findViewById(R.id.paymentDoneButton).setVisibility(View.GONE);
                    findViewById(R.id.paymentActionButton).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                call.cancel();
                pd.dismiss();
                Toast.makeText(OrderDetailsActivity.this, "Error Occurred. Please Try again...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when a ConnectivityManager is available and the active network exists, is
     * connected, is connected or connecting, and is available. Without an active network the
     * result is false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
