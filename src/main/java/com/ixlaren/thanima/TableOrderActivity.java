/*
 * Shows a restaurant's menu for one table, identified by an intent extra that holds either scanned
 * QR data or a table id, and lets the user browse and search it as tabs. onCreate runs
 * initiateSetUp to bind views, listeners and the pager adapter, then startLoadingSetUp, which
 * checks the table id and calls loadDataBasicDataFromServer; a successful reply flows into
 * loadHotelMenuTab and loadHotelData to fill the header and pages. isOrderEnabled comes from that
 * reply and decides whether showBasketLayoutFromDBData may show the basket bar with its item count
 * from the local database. subscribeTopic holds the hotel id: it is subscribed when a hotel loads
 * and in onResume, and unsubscribed in onPause, onStop, onDestroy and when the user confirms
 * leaving. isShowingSearchResult switches Back between resetting a search and asking to leave.
 */
package com.ixlaren.thanima;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlaren.thanima.adapter.TableOrderViewPagerAdapter;
import com.ixlaren.thanima.custom.CommonFunction;
import com.ixlaren.thanima.custom.EmptySubmitSearchView;
import com.ixlaren.thanima.custom.OnListFragmentInteractionListener;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.Hotel;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.QRScan;
import com.ixlaren.thanima.model.Search;
import com.ixlaren.thanima.receiver.ConnectivityReceiver;
import com.ixlaren.thanima.receiver.MyApplication;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.serverUtils.Constants;
import com.ixlaren.thanima.serverUtils.HotelRequest;
import com.ixlaren.thanima.serverUtils.HotelResponse;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gets connectivity changes so an offline snackbar can be shown; every list-fragment interaction
 * callback is left empty, so taps inside the fragments cause no action at activity level.
 */
public class TableOrderActivity extends AppCompatActivity
        implements ConnectivityReceiver.ConnectivityReceiverListener,
        OnListFragmentInteractionListener {

    /**
     * Plain identity object used as the request tag: requests queued under it are cancelled in
     * onPause, onStop and onDestroy, and it is also handed to
     * CommonFunction.checkForServerMessage.
     */
    private static final Object TAG = new Object();
    /**
     * Created once in initiateSetUp; it must exist before loadHotelMenuTab runs, since that method
     * clears and refills its pages.
     */
    TableOrderViewPagerAdapter adapter;

    @Override
    public void onListFragmentInteraction(HotelSubMenu item) {
    }

    @Override
    public void onListFragmentInteraction(Order item) {
    }

    @Override
    public void onListFragmentInteraction(Uri uri) {

    }

    @Override
    public void onListFragmentInteraction(HotelMenu item) {
    }

    @Override
    public void onListFragmentInteraction(CustomerOrder item) {

    }

    @Override
    public void onListFragmentInteraction(CustomerPost item, String notifyBuySell) {

    }

    @Override
    public void onListFragmentInteraction(Search item) {
    }

    @Override
    public void onListFragmentInteraction() {
    }



    SessionManager session;
    /**
     * Only the "userId" and "userType" keys are read here; userId must parse as an integer for the
     * basket count, otherwise showBasketLayoutFromDBData takes its hide path.
     */
    HashMap<String, String> userData;
    /**
     * Non-cancellable SpotsDialog built in onCreate; shown at the start of each server load and
     * dismissed on every response path and on failure.
     */
    private AlertDialog pd;
    /**
     * Replaced on each call to startLoadingSetUp and holds only the table id taken from the
     * intent.
     */
    QRScan scan;
    APInterface apiInterface;
    RequestQueue requestQueue;
    /**
     * True while the tabs show the results of a submitted search, so Back reloads the full menu
     * instead of asking to leave. It takes the isFromSearch value only after a successful load and
     * is reset on failure, on the refresh icon and on Back.
     */
    private boolean isShowingSearchResult = false;
    /**
     * One listener shared by both buttons of the leave dialog; it tells them apart by the button
     * constant it receives.
     */
    private DialogInterface.OnClickListener windowCloseDialogClickListener = windowCloseDialogClickListener();

    //UI
    TabLayout tabLayout;
    ViewPager viewPager;
    //This our main view
    ImageView bgHotelView;
    ImageView likedIcon;
    CollapsingToolbarLayout collapsingToolbarLayout;
    int no_of_categories = -1;
    /**
     * Starts false, so the basket bar stays hidden until the first hotel reply turns ordering on;
     * while false the count from the database is ignored.
     */
    private boolean isOrderEnabled = false;

    /**
     * Hotel id used as the push topic; it stays empty until a hotel loads, and every subscribe or
     * unsubscribe call is skipped while it is empty.
     */
    String subscribeTopic = "";
    /**
     * Title for the collapsed toolbar; the single space matches the fallback used by the offset
     * listener and by loadHotelData.
     */
    private String hotelNameForTitleBar = " ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_order_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(this);
        session.checkLogin();
        userData = session.getUserDetails();

        // SpotsDialog is an AlertDialog subclass, which is why pd can be typed as AlertDialog and
        // shown or dismissed through it.
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);

        // "updateMessage" broadcasts trigger a basket recount, and "pushNotification" broadcasts
        // are only logged; both receivers are registered again in onResume and unregistered in
        // onPause.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(updateScreenReceiver, new IntentFilter("updateMessage"));

       //FCM
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(fcmBroadcastReceiver, new IntentFilter("pushNotification"));

        // The Retrofit service must exist before startLoadingSetUp, which enqueues the first call
        // through it.
        apiInterface = APIClient.getClient().create(APInterface.class);
        // Basic UI setup
        initiateSetUp();
        // Server handling
        startLoadingSetUp(false,"");
        // At this point isOrderEnabled is still false, so this call hides the basket bar and
        // clears its count until the server reply arrives.
        showBasketLayoutFromDBData();//reset count check
    }

    /**
     * On Yes it drops the hotel topic, opens HomeActivity and finishes this screen with a fade; on
     * No it only cancels the dialog.
     */
    private DialogInterface.OnClickListener windowCloseDialogClickListener() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            // Nothing to unsubscribe before a hotel has loaded, because the topic
                            // is still empty then.
                            if(!subscribeTopic.isEmpty())
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribeTopic);
                        } catch (Exception e) {
                            Log.e("FCM un-subscription", e.getMessage());
                        }
                        Intent intent = new Intent(TableOrderActivity.this, HomeActivity.class);
                        // CLEAR_TOP removes any activities above an existing HomeActivity in the
                        // task, so Back from home does not return to this menu.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        // Called right after finish so the fade replaces the default exit
                        // animation.
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                        //Leave current window and load home page
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
        return dialogClickListener;
    }

    @Override
    public void onBackPressed() {
        // Outside search results Back asks before leaving; inside them it clears the flag and
        // reloads the unfiltered menu with an empty key.
        if(!isShowingSearchResult) {
            new AlertDialog.Builder(this).setMessage("Your order will not sent. Are you sure?")
                    .setPositiveButton("Yes", windowCloseDialogClickListener).setNegativeButton("No",
                    windowCloseDialogClickListener).show();
        }else {
            isShowingSearchResult=false;
            startLoadingSetUp(false,"");
        }
    }

    private EmptySubmitSearchView searchView;
    private MenuItem menuItem;

    /**
     * Inflates the menu and wires its search view, cast to EmptySubmitSearchView. A submitted
     * query reloads the menu from the server filtered by that key; menuItem is kept so the load
     * callback can collapse the field afterwards.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hotel, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        menuItem = menu.findItem(R.id.action_search);
        searchView = (EmptySubmitSearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startLoadingSetUp(true,query);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to the default handling; nothing is fetched until
                // the query is submitted.
                return false;
            }
        });
        // Both handlers return true, so the search field may open and close freely.
        MenuItemCompat.setOnActionExpandListener(menuItem,
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed and so gets the same confirm-or-reset
        // behaviour; true is returned for every item, marking all of them as handled.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
    @Override
    public void onStop() {
        // Cancels the progress dialog before the screen stops and frees Glide's memory cache.
        if(pd !=null)
            pd.cancel();
        Glide.get(this).clearMemory();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateScreenReceiver);

        //FCM
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmBroadcastReceiver);
        try {
            // The topic subscription is dropped whenever the screen is paused. onResume subscribes
            // again once a hotel has loaded.
            if(!subscribeTopic.isEmpty())
                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribeTopic);
        } catch (Exception e) {
            Log.e("FCM un-subscription", e.getMessage());
        }

        // Cancels every queued request carrying TAG so none of them completes against a stopped
        // screen.
        if(requestQueue!=null)
            requestQueue.cancelAll(TAG);
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Runs the same teardown as onStop once more as the activity is destroyed.
        if(pd!=null)
            pd.cancel();
        Glide.get(this).clearMemory();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateScreenReceiver);

        //FCM
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmBroadcastReceiver);
        try {
            if(!subscribeTopic.isEmpty())
                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribeTopic);
        } catch (Exception e) {
            Log.e("FCM un-subscription", e.getMessage());
        }

        if(requestQueue!=null)
            requestQueue.cancelAll(TAG);
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // Receivers come off and the topic subscription is dropped while the screen is in the
        // background; onResume reverses each step.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateScreenReceiver);

        //FCM
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fcmBroadcastReceiver);
        try {
            if(!subscribeTopic.isEmpty())
                FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribeTopic);
        } catch (Exception e) {
            Log.e("FCM un-subscription", e.getMessage());
        }

        if(requestQueue!=null)
            requestQueue.cancelAll(TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(updateScreenReceiver, new IntentFilter("updateMessage"));

        //FCM
        LocalBroadcastManager.getInstance(this).registerReceiver(fcmBroadcastReceiver, new IntentFilter("pushNotification"));
        // Subscribes again only once a hotel id is known, so nothing happens when resuming before
        // the first load.
        try {
            if(!subscribeTopic.isEmpty())
                FirebaseMessaging.getInstance().subscribeToTopic(subscribeTopic);
        } catch (Exception e) {
            Log.e("FCM subscription", e.getMessage());
        }

        // Shows the offline snackbar at once when resuming without a connection, instead of
        // waiting for a change event.
        checkConnection();
        // Recounts the basket because its contents may have changed while another screen was in
        // front.
        showBasketLayoutFromDBData();//reset count check
    }

    @Override
    public void onNetworkConnectionChanged(Context context, boolean isConnected) {
        showSnack(isConnected);
    }


    /**
     * Refreshes the basket bar whenever another part of the app sends an "updateMessage" local
     * broadcast.
     */
    public BroadcastReceiver updateScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getApplicationContext()!=null) {
                showBasketLayoutFromDBData();
            }
        }
    };

    /**
     * Only logs the "message" extra of a "pushNotification" broadcast; it does not change the
     * screen.
     */
    public BroadcastReceiver fcmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // checking for type intent filter
            if ("pushNotification".equals(intent.getAction())) {
                // new push notification is received

                String message = intent.getStringExtra("message");
                Log.i("MESSAGE ",message);

            }
        }
    };

    // Method to manually check connection status
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        // Only the offline state produces a snackbar; a restored connection shows nothing.
        if (!isConnected) {
            Snackbar.make(findViewById(R.id.app_root), "Sorry! Not connected to internet", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Counts orders in the local database, by hotel id for sellers (their userId) and by customer
     * id for everyone else. A zero count or disabled ordering hides the bar and removes the
     * pager's bottom margin; otherwise the bar shows "N Items" and the pager keeps a 40dp bottom
     * margin so the bar does not cover the last rows. Any exception, such as a userId that does
     * not parse, takes the hide path.
     */
    public void showBasketLayoutFromDBData(){
        try {
            BigDecimal count;
            DBHelper db=new DBHelper(TableOrderActivity.this);
            if("Seller".equals(userData.get("userType")))
                count = db.getOrderCountByHotelId(Integer.parseInt(userData.get("userId")));
            else
                count = db.getOrderCountByCustomerId(Integer.parseInt(userData.get("userId")));


            if(!isOrderEnabled)
                count = BigDecimal.ZERO;

            // BigDecimal.equals also compares scale, so only a zero of scale 0, such as
            // BigDecimal.ZERO set above, is certain to reach this hide branch.
            if(count.equals(BigDecimal.ZERO)){
                //Hide
                findViewById(R.id.showBasketLayout).setVisibility(View.GONE);
                TextView item = findViewById(R.id.showItemCount);
                item.setText("");

                ViewPager pager = findViewById(R.id.viewpager);
                if (pager.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) pager.getLayoutParams())
                            .setMargins(0, 0, 0, 0);
                    pager.requestLayout();
                }

            }else {
                //Show
                findViewById(R.id.showBasketLayout).setVisibility(View.VISIBLE);
                TextView item = findViewById(R.id.showItemCount);
                // For example, a count that Constants.roundNumber turns into 3 is shown as "3
                // Items".
                item.setText(Constants.roundNumber(count).toPlainString()+" Items");

                ViewPager pager = findViewById(R.id.viewpager);
                if (pager.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) pager.getLayoutParams())
                            .setMargins(0, 0, 0, Constants.convertDpToPx(getApplicationContext(),40));
                    pager.requestLayout();
                }
            }
        }catch (Exception e){
            //Hide
            findViewById(R.id.showBasketLayout).setVisibility(View.GONE);
            // Repeats the hide branch so a failed count never leaves an old number on screen.
            TextView item = findViewById(R.id.showItemCount);
            item.setText("");

            ViewPager pager = findViewById(R.id.viewpager);
            if (pager.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) pager.getLayoutParams())
                        .setMargins(0, 0, 0, 0);
                pager.requestLayout();
            }
        }
    }


    /**
     * Looks up the views, wires the refresh icon, the toolbar title behaviour and the basket bar,
     * and creates the pager adapter. It must run before any load, because loadHotelMenuTab and
     * loadHotelData use these fields.
     */
    public void initiateSetUp() {

        likedIcon = findViewById(R.id.likedIcon);
        //Initializing Tab layout and View pager for our purpose
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        bgHotelView = findViewById(R.id.main_backdrop);
        collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        no_of_categories = 12;
        // Raises the icon above its siblings, such as the backdrop image, so it stays visible and
        // receives taps.
        likedIcon.bringToFront();
        likedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A refresh always reloads the full menu and drops any search filter.
                isShowingSearchResult=false;
                startLoadingSetUp(false, "");
                Snackbar.make(view, "Refreshing...", Snackbar.LENGTH_LONG).show();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Listener state: isShow records whether the collapsed title is on, and scrollRange
            // caches the bar's scroll distance.
            boolean isShow = true;
            int scrollRange = -1;
            @SuppressLint("RestrictedApi")
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read on the first callback, once the bar has been measured, and
                // then kept.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed; with a range of 300, an offset of -300 sums to 0, so the hotel name
                // is shown and the icon hidden. isShow makes the else branch run once per change
                // of state rather than on every scrolled pixel.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(hotelNameForTitleBar!=null && !hotelNameForTitleBar.isEmpty()?hotelNameForTitleBar :" ");
                    isShow = true;
                    likedIcon.setVisibility(View.GONE);
                } else if(isShow) {
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                    likedIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Passes on whichever table identifier this screen was opened with, under the same extra
        // keys, so the basket screen knows the same source.
        findViewById(R.id.showBasketLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent basketIntent = new Intent(getApplicationContext(), MyBasketActivity.class);
                if(getIntent().getBooleanExtra("isFromQRSCreen", false)) {
                    String qrdata = getIntent().getStringExtra("QRCaodeData");
                    basketIntent.putExtra("isFromQRSCreen", true);
                    basketIntent.putExtra("QRCaodeData", qrdata);
                }else{

                    String tableUID = getIntent().getStringExtra("tableUID");
                    basketIntent.putExtra("isFromQRSCreen", false);
                    basketIntent.putExtra("tableUID", tableUID);
                }
                startActivity(basketIntent);
            }
        });

        // The adapter is bound to the pager and the tab strip here, so later page changes show up
        // in both.
        adapter = new TableOrderViewPagerAdapter(this,
                getSupportFragmentManager(),
                viewPager,
                tabLayout);
    }



    /**
     * Takes the table id from "QRCaodeData" when opened from the QR screen and from "tableUID"
     * otherwise. A usable id starts the server load, and a server message check if the session
     * says one is pending; without one it shows a toast and goes back home. isFromSearch and
     * searchKey are passed through unchanged.
     */
    public void startLoadingSetUp(boolean isFromSearch, String searchKey){
        if(getIntent().getBooleanExtra("isFromQRSCreen", false)) {
            String qrdata = getIntent().getStringExtra("QRCaodeData");
            scan = new QRScan();
            // A missing or empty table id goes to the else branch.
            scan.setTableUID(qrdata);
            if (scan != null  && scan.getTableUID() != null && !scan.getTableUID().isEmpty()) {
                loadDataBasicDataFromServer(scan,isFromSearch,searchKey);
                //check for server message if exist then show
                if(session.isMessagePopUpNeedToShow()) {
                            new CommonFunction().checkForServerMessage( this,getApplicationContext(), TAG,
                                    requestQueue,userData, qrdata);
                }
            } else {
                Toast.makeText(this, "Invalid QR code", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                finish();
                startActivity(intent);
            }

        }else{

            String tableUID = getIntent().getStringExtra("tableUID");
            scan = new QRScan();
            scan.setTableUID(tableUID);
            if (scan != null  && scan.getTableUID() != null && !scan.getTableUID().isEmpty()) {
                loadDataBasicDataFromServer(scan,isFromSearch,searchKey);
                //check for server message if exist then show
                if(session.isMessagePopUpNeedToShow()) {
                    new CommonFunction().checkForServerMessage( this,getApplicationContext(), TAG,
                            requestQueue,userData, tableUID);
                }
            } else {
                Toast.makeText(this, "Invalid table UID", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the progress dialog and posts the table id, search key, user id and user type.
     * Retrofit runs the callback on the main thread, so it may update views directly. A reply with
     * hotels updates the order flag, basket bar, tabs and search state; an unusable reply goes
     * home; a network failure keeps the current tabs and only shows a toast.
     */
    public void loadDataBasicDataFromServer(QRScan scan, boolean isFromSearch, String searchKey){
        pd.show();
        HotelRequest request = new HotelRequest(scan.getTableUID(), searchKey, userData.get("userId"),
                userData.get("userType"));
        Call<HotelResponse> call = apiInterface.loadMenuDataByHotelId(request);
        call.enqueue(new Callback<HotelResponse>() {
            @Override
            public void onResponse(Call<HotelResponse> call, Response<HotelResponse> response) {
                HotelResponse hotelResponse = response.body();
                // The list must be present and not empty, because only its first hotel is used. A
                // null body, which Retrofit returns for non-2xx replies, counts as no details.
                if (hotelResponse != null && hotelResponse.getSuccess().equals("true") && hotelResponse.getHotelList()!=null && hotelResponse.getHotelList().size()>0) {
                    Hotel hotel = hotelResponse.getHotelList().get(0);
                    // A failure while storing the address is ignored, so the menu still loads.
                    try {
                        session.putCustomerAddress(hotel.getCusAddress());
                    } catch (Exception e) {
                    }
                    // Any nonzero order flag enables ordering: 1 gives true, 0 gives false.
                    isOrderEnabled = hotel.getOrderEnable()==0?false:true;
                    // This recount must follow the flag update so the bar reflects the hotel's
                    // current setting.
                    showBasketLayoutFromDBData();//reset count check

                    if("Seller".equals(userData.get("userType"))){
                        // Stamps the current user's id onto the hotel before it is handed to the
                        // pages.
                        hotel.setCustomerId(userData.get("userId"));
                        loadHotelMenuTab(hotel, hotelResponse.getMenuList(), searchKey, isOrderEnabled);
                        pd.dismiss();
                    }else {
                        hotel.setCustomerId(userData.get("userId"));
                        loadHotelMenuTab(hotel, hotelResponse.getMenuList(), searchKey, isOrderEnabled);
                        pd.dismiss();
                    }
                    // Set only after success, so a search that returns nothing leaves Back in its
                    // leave-confirm mode.
                    isShowingSearchResult = isFromSearch;
                    // Closes the search field after results load, once the options menu exists.
                    if (menuItem != null) menuItem.collapseActionView();
                    // Moves focus to the root view so focus leaves the collapsed search field.
                    bgHotelView.getRootView().requestFocus();
                } else {
                    isShowingSearchResult = false;
                    Toast.makeText(TableOrderActivity.this,
                            "No details found...", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    finish();
                    startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<HotelResponse> call, Throwable t) {
                call.cancel();
                isShowingSearchResult = false;
                Toast.makeText(TableOrderActivity.this,
                        "Network connection failed...", Toast.LENGTH_LONG).show();

                pd.dismiss();
            }
        });
    }
    /**
     * Fills the header first, then replaces every page with one page per menu, each given the
     * total count; with 4 menus the adapter gets 4 pages, each told 4, and the first tab is
     * selected. A null or empty list keeps the old pages and shows a toast.
     */
    public void loadHotelMenuTab(Hotel hotel, List<HotelMenu> menus, String searchKey, boolean isOrderEnabled) {
        loadHotelData(hotel);

        if(menus != null && menus.size() !=0) {
            adapter.removeAllPage();
            for (HotelMenu menu : menus) {
                adapter.addPage(menus.size(),menu.getMenuName(), hotel, menu,searchKey,isOrderEnabled);
            }
            adapter.selectPage(0);

        } else {
            Toast.makeText(this,
                    "Menu not available...", Toast.LENGTH_SHORT).show();
        }

    }

    public void loadHotelData(Hotel hotel) {
        // Stores the hotel id as the topic that the lifecycle methods use and subscribes at once,
        // so notifications start without waiting for onResume.
        subscribeTopic = hotel.getHotelId();
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(subscribeTopic);
        } catch (Exception e) {
            Log.e("FCM un-subscription", e.getMessage());
        }

        // If reading the name throws, the title falls back to a single space.
        try{
            hotelNameForTitleBar = hotel.getHotelName();
        }catch (Exception e){
            hotelNameForTitleBar=" ";//keep space between double quotes
        }

        ((TextView) this.findViewById(R.id.hotelName)).setText(hotel.getHotelName());

        ((TextView) this.findViewById(R.id.tableDisplayNumber)).setText(hotel.getTableUID());
        ((TextView) this.findViewById(R.id.ratingCount)).setText(hotel.getHotelDesc());


        try {
            // The backdrop is loaded from the server host joined with the hotel's image path,
            // skipping both memory and disk caches, so each load fetches the image again; no_image
            // is the placeholder and the error image, and any exception is ignored so the header
            // still shows.
            Glide.with(this).load("https://www.menu-server.example"+hotel.getImages())
                    .apply(new RequestOptions().placeholder(R.mipmap.no_image)
                            .error(R.mipmap.no_image)).apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(bgHotelView);
        } catch (Exception e){
        }
    }


}
