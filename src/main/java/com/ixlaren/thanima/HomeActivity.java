/*
 * Hosts the app's main screen: a drawer with a navigation view, a custom bottom tab bar, and one
 * content container into which fragments are swapped. onCreate and onNewIntent read the session
 * user and the launching intent, then route to a page through loadPage. loadPage maps a menu or
 * tab id to a fragment class, restyles the tab bar through initiateCommonNavigationClick, and
 * either clears the back stack for top-level tabs or pushes the page onto it under its class name.
 * onBackPressed reads that name back to decide where to go. The user type "Customer" decides which
 * tabs are shown and which icon counts as first, second or third.
 */
package com.ixlaren.thanima;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ixlaren.thanima.custom.CommonFunction;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.fragment.AboutUsFragment;
import com.ixlaren.thanima.fragment.ChangeLocationFragment;
import com.ixlaren.thanima.fragment.CustomerBaseFragment;
import com.ixlaren.thanima.fragment.CustomerProfileFragment;
import com.ixlaren.thanima.fragment.CustomerProfileUpdateFragment;
import com.ixlaren.thanima.fragment.HelpFragment;
import com.ixlaren.thanima.fragment.HotelSettingsFragment;
import com.ixlaren.thanima.fragment.OfferZoneFragment;
import com.ixlaren.thanima.fragment.OrderHistoryFragment;
import com.ixlaren.thanima.fragment.PrivacyPolicyFragment;
import com.ixlaren.thanima.fragment.SearchFragment;
import com.ixlaren.thanima.fragment.StartOrderFragment;
import com.ixlaren.thanima.receiver.ConnectivityReceiver;
import com.ixlaren.thanima.receiver.MyApplication;
import com.ixlaren.thanima.serverUtils.APIClient;
import com.ixlaren.thanima.serverUtils.APInterface;
import com.ixlaren.thanima.session.SessionManager;

import dmax.dialog.SpotsDialog;

import java.util.HashMap;

public class HomeActivity extends AppCompatActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener, NavigationView.OnNavigationItemSelectedListener,
        StartOrderFragment.OnFragmentInteractionListener, SearchFragment.OnFragmentInteractionListener,
        CustomerBaseFragment.OnFragmentInteractionListener, CustomerProfileUpdateFragment.OnFragmentInteractionListener,
        CustomerProfileFragment.OnFragmentInteractionListener, OfferZoneFragment.OnFragmentInteractionListener {

    /**
     * A plain Object is used as the request tag, so cancellation matches by identity. onStop and
     * onPause cancel every queued request carrying it, and the same tag is passed to
     * checkForServerMessage.
     */
    private final static Object TAG = new Object();
    CommonFunction commonFunction = new CommonFunction();
    /**
     * Filled once in onCreate from the session and never reloaded. The keys "userName" and
     * "userType" are read, and almost every routing decision compares "userType" with "Customer",
     * so this must be set before loadPage runs.
     */
    HashMap<String, String> userData;
    SessionManager session;
    boolean isFromNotification;
    APInterface apiInterface;
    /**
     * The progress dialog is built in onCreate as non-cancelable and is handed to the logout
     * request so that request can show and hide it.
     */
    private AlertDialog pd;
    /**
     * Checked for null before every cancelAll, and passed as it stands into checkForServerMessage.
     */
    RequestQueue requestQueue;

    /**
     * Dialog action for logout
     */
    public DialogInterface.OnClickListener logoutDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The argument is the pressed button's constant. Any value other than positive or
            // negative matches no case and does nothing.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Local database rows are deleted before the logout request is sent, so they
                    // are gone whatever the server answers.
                    DBHelper db = new DBHelper(getApplicationContext());
                    db.deleteAllData();

                    // The logout request is sent with the API interface from onCreate, the
                    // non-cancelable progress dialog and the session user map.
                    new SessionManager(HomeActivity.this).logoutRequestToServer(apiInterface, pd, userData);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };

    /**
     * Action to close the window
     */
    public DialogInterface.OnClickListener windowCloseDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive finishes the activity and negative only dismisses the dialog; onBackPressed
            // shows this dialog when the back stack is empty.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        session = new SessionManager(HomeActivity.this);
        // checkLogin is called before getUserDetails, so the header, menu and routing below all
        // use the details read after that check.
        session.checkLogin();
        userData = session.getUserDetails();
        // setCancelable(false) stops the user from dismissing the progress dialog with back while
        // a request runs.
        pd = new SpotsDialog(this, R.style.Custom);
        pd.setCancelable(false);
        // The API interface is built once here and reused by the logout listener.
        apiInterface = APIClient.getClient().create(APInterface.class);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle only tracks drawer state. syncState aligns its
        // indicator with whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Current user information details
        View headerView = navigationView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.sessionUserName)).setText(userData.get("userName"));
        ((TextView) headerView.findViewById(R.id.sessionUserType)).setText(userData.get("userType"));
        // The drawer's profile entry is visible only for the "Customer" user type; every other
        // type has it hidden.
        if ("Customer".equals(userData.get("userType"))) {
            navigationView.getMenu().findItem(R.id.navigationProfile).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.navigationProfile).setVisible(false);
        }

        Bundle extraData;
        // When the extra is absent the flag defaults to false, and routing uses the tab id extra
        // instead.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        if (isFromNotification) {
            extraData = new Bundle();
            extraData.putString("title", getIntent().getStringExtra("title"));
            extraData.putString("imageUrl", getIntent().getStringExtra("imageUrl"));
            extraData.putString("description", getIntent().getStringExtra("description"));
            extraData.putString("shortDescription", getIntent().getStringExtra("shortDescription"));
            extraData.putBoolean("isFromNotification", isFromNotification);
            // A notification always opens the social zone page. Its four text fields and the flag
            // itself travel as fragment arguments, so the page can tell it was opened from a
            // notification.
            loadPage(R.id.navigationSocialZone, extraData);

        } else if ("Customer".equals(userData.get("userType"))) {
            try {
                // The tab id extra defaults to order home. If reading the extra or loading the
                // page throws, the catch loads order home, so the activity never starts without a
                // page.
                loadPage(getIntent().getIntExtra("navigationTabId", R.id.navigationOrderHome), null);
            } catch (Exception e) {
                loadPage(R.id.navigationOrderHome, null);
            }
        } else {
            try {
                loadPage(getIntent().getIntExtra("navigationTabId", R.id.navigationOrderHome), null);
            } catch (Exception e) {
                loadPage(R.id.navigationOrderHome, null);
            }
        }
        // The server message check runs after the first page has been requested, using the shared
        // tag and the current user map.
        commonFunction.checkForServerMessage(this, getApplicationContext(), TAG, requestQueue, userData, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an already running instance is routed the same way as in
        // onCreate. It is read directly from the argument, because getIntent() still returns the
        // first intent.
        isFromNotification = intent.getBooleanExtra("isFromNotification", false);
        Bundle extraData;
        if (isFromNotification) {
            extraData = new Bundle();
            extraData.putString("title", intent.getStringExtra("title"));
            extraData.putString("imageUrl", intent.getStringExtra("imageUrl"));
            extraData.putString("description", intent.getStringExtra("description"));
            extraData.putString("shortDescription", intent.getStringExtra("shortDescription"));
            extraData.putBoolean("isFromNotification", isFromNotification);
            loadPage(R.id.navigationSocialZone, extraData);

        } else if ("Customer".equals(userData.get("userType"))) {
            try {
                loadPage(intent.getIntExtra("navigationTabId", R.id.navigationOrderHome), null);
            } catch (Exception e) {
                loadPage(R.id.navigationOrderHome, null);
            }
        } else {
            try {
                loadPage(intent.getIntExtra("navigationTabId", R.id.navigationOrderHome), null);
            } catch (Exception e) {
                loadPage(R.id.navigationOrderHome, null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The queue may never have been assigned, so the null check keeps stopping the activity
        // from throwing.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    @Override
    protected void onPause() {
        // Pending requests are cancelled before super.onPause, so no request tagged here outlives
        // the visible activity.
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    @Override
    public void onNetworkConnectionChanged(Context context, boolean isConnected) {
        showSnack(isConnected);
    }

    // Checking internet connection
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        // A snackbar appears only for the disconnected state; regaining the connection shows
        // nothing.
        if (!isConnected) Snackbar.make(findViewById(R.id.app_root), "Sorry! Not connected to internet", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The drawer opens at the END edge, as the more-menu handler shows, so back closes it
        // there first.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            // An empty back stack means a top-level tab is showing, because loadPage never stacks
            // those, so back asks before finishing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage("Application Will Be Closed. Are you sure?")
                        .setPositiveButton("Yes", windowCloseDialogClickListener)
                        .setNegativeButton("No", windowCloseDialogClickListener).show();
            } else {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The top entry's name is the fragment class name that loadPage passes to
                    // addToBackStack.
                    String className = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    // Back from profile update goes through onNavigationItemSelected, so the
                    // profile menu item is checked, the title is set from it, and the profile page
                    // loads.
                    if (CustomerProfileUpdateFragment.class.getName().equals(className)) {
                        Menu menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
                        onNavigationItemSelected(menu.findItem(R.id.navigationProfile));
                    } else if (ChangeLocationFragment.class.getName().equals(className)) {
                        // Back from the location page blanks the title and pops only that one
                        // entry.
                        setTitle(" ");
                        fragmentManager.popBackStack();
                    } else if ("Customer".equals(userData.get("userType"))) {
                        // Any other stacked page returns to order home. That tab clears the whole
                        // stack, so the next back reaches the exit prompt.
                        loadPage(R.id.navigationOrderHome, null);
                    } else {
                        loadPage(R.id.navigationOrderHome, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // loadPage returns true on every path, so the tapped drawer item is always marked checked
        // and its title becomes the screen title.
        boolean hasLoaded = loadPage(item.getItemId(), null);
        item.setChecked(true);
        setTitle(item.getTitle());
        return hasLoaded;
    }

    /**
     * Redirect to appropriate page based on bottom navigation appear
     **/
    public boolean loadPage(int itemId, Bundle dataBundle) {
        // The switch resolves the id to a fragment class and restyles the tab bar for it; the code
        // after it shows, replaces or stacks the page. For example, a Customer opening
        // navigationList passes (false, false, true, false) because the receipt tab is third in
        // the customer bar, while other users pass the second flag, where the same tab sits.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        FragmentManager fragmentManager;
        Fragment fragment = null;
        Class fragmentClass = null;
        boolean isLogout = false;

        switch (itemId) {
            case R.id.navigationOrderHome:
                if ("Customer".equals(userData.get("userType"))) {
                    // For a Customer the home tab is the second slot after social zone; for other
                    // users it is the first slot.
                    initiateCommonNavigationClick(false, true, false, false);
                    fragmentClass = StartOrderFragment.class;
                } else {
                    initiateCommonNavigationClick(true, false, false, false);
                    fragmentClass = StartOrderFragment.class;
                }
                break;
            case R.id.navigationSearchSeller:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = SearchFragment.class;
                break;
            case R.id.navigationList:
                if ("Customer".equals(userData.get("userType"))) {
                    initiateCommonNavigationClick(false, false, true, false);
                    fragmentClass = OrderHistoryFragment.class;
                } else {
                    initiateCommonNavigationClick(false, true, false, false);
                    fragmentClass = OrderHistoryFragment.class;
                }
                break;
            case R.id.navigationSettings:
                initiateCommonNavigationClick(false, false, true, false);
                fragmentClass = HotelSettingsFragment.class;
                break;
            case R.id.navigationSocialZone:
                // The title is blanked before the social zone page loads, as onBackPressed also
                // does for the location page.
                setTitle(" ");
                initiateCommonNavigationClick(true, false, false, false);
                fragmentClass = CustomerBaseFragment.class;
                break;
            case R.id.navigationProfile:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = CustomerProfileFragment.class;
                break;
            case R.id.navigationScanQRCode:
                // QR scanning opens a separate activity with a fade transition rather than a
                // fragment, so no fragment class is chosen here.
                drawerLayout.closeDrawer(GravityCompat.END);
                Intent i = new Intent(getApplicationContext(), StartScanQRActivity.class);
                startActivity(i);
                HomeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.navigationLocationChange:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = ChangeLocationFragment.class;
                break;
            case R.id.navigationProfileUpdate:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = CustomerProfileUpdateFragment.class;
                break;
            case R.id.navigationAboutUs:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = AboutUsFragment.class;
                break;
            case R.id.navigationHelp:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = HelpFragment.class;
                break;
            case R.id.navigationPrivacyPolicy:
                initiateCommonNavigationClick(false, false, false, false);
                fragmentClass = PrivacyPolicyFragment.class;
                break;
            case R.id.navigationLogOut:
                // Logout only sets a flag; the confirmation dialog is built after the switch and
                // the actual logout runs in logoutDialogClickListener.
                isLogout = true;
                break;
            default:
                // An unknown id loads the order page without restyling the tab bar, so the icons
                // keep their last state.
                fragmentClass = StartOrderFragment.class;
                break;
        }
        if (isLogout) {
            drawerLayout.closeDrawer(GravityCompat.END);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Account Will Be logout. Are you sure?")
                    .setPositiveButton("Yes", logoutDialogClickListener)
                    .setNegativeButton("No", logoutDialogClickListener).show();
        } else {
            try {
                // The fragment is created by reflection, which needs each listed class to have a
                // public no-argument constructor. Optional arguments are attached only when a
                // bundle is given.
                fragment = (Fragment) fragmentClass.newInstance();
                if (dataBundle != null) {
                    fragment.setArguments(dataBundle);
                }
                fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The four top-level tabs pop the back stack once per existing entry before
                // replacing, so back from them reaches the exit prompt. For example, with two
                // stacked pages the loop calls popBackStack twice.
                if (itemId == R.id.navigationOrderHome || itemId == R.id.navigationList
                        || itemId == R.id.navigationSocialZone || itemId == R.id.navigationSettings) {
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }
                    fragmentTransaction.replace(R.id.fragmentContent, fragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                } else {
                    // Other pages are tagged and stacked under their class name. onBackPressed
                    // compares this name with the profile update and location class names, so
                    // changing it changes back navigation.
                    String name = fragment.getClass().getName();
                    fragmentTransaction.replace(R.id.fragmentContent, fragment, name);
                    fragmentTransaction.addToBackStack(name);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.commit();
                }
                // The drawer is closed only after the transaction is committed; if creating the
                // fragment throws, the catch logs it and the drawer stays as it was.
                drawerLayout.closeDrawer(GravityCompat.END);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // true is returned whether a page, an activity or the logout dialog was shown, and even
        // when creating the fragment failed.
        return true;
    }

    /**
     * The three tab flags map to different views depending on user type. For a Customer they are
     * social zone, home and list, and settings is hidden; for other users they are home, list and
     * settings, and social zone is hidden. A selected tab gets the green icon and no click
     * listener, so tapping it again does nothing. Every other tab gets the black icon and a
     * listener that calls loadPage with its own id, which in turn calls this method again.
     */
    public void initiateCommonNavigationClick(boolean isFirstTabSelected, boolean isSecondTabSelected,
                                              boolean isThirdTabSelected, boolean isMoreMenuSelected) {
        if ("Customer".equals(userData.get("userType"))) {
            findViewById(R.id.navigationSocialZone).setVisibility(View.VISIBLE);
            findViewById(R.id.navigationOrderHome).setVisibility(View.VISIBLE);
            findViewById(R.id.navigationList).setVisibility(View.VISIBLE);
            // Settings is hidden for Customers, so settings is reachable for them only through the
            // drawer.
            findViewById(R.id.navigationSettings).setVisibility(View.GONE);

            if (isFirstTabSelected) {
                ((ImageView) findViewById(R.id.navigationSocialZone)).setImageResource(R.drawable.ic_photo_library_green);
                findViewById(R.id.navigationSocialZone).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationSocialZone)).setImageResource(R.drawable.ic_photo_library_black);
                findViewById(R.id.navigationSocialZone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationSocialZone, null);
                    }
                });
            }

            if (isSecondTabSelected) {
                ((ImageView) findViewById(R.id.navigationOrderHome)).setImageResource(R.drawable.ic_home_green);
                findViewById(R.id.navigationOrderHome).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationOrderHome)).setImageResource(R.drawable.ic_home_black);
                findViewById(R.id.navigationOrderHome).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationOrderHome, null);
                    }
                });
            }

            if (isThirdTabSelected) {
                ((ImageView) findViewById(R.id.navigationList)).setImageResource(R.drawable.ic_receipt_green);
                findViewById(R.id.navigationList).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationList)).setImageResource(R.drawable.ic_receipt_black);
                findViewById(R.id.navigationList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationList, null);
                    }
                });
            }
        } else {
            // For non-customer users social zone is hidden, but a notification intent still opens
            // that page through onCreate or onNewIntent.
            findViewById(R.id.navigationSocialZone).setVisibility(View.GONE);
            findViewById(R.id.navigationOrderHome).setVisibility(View.VISIBLE);
            findViewById(R.id.navigationList).setVisibility(View.VISIBLE);
            findViewById(R.id.navigationSettings).setVisibility(View.VISIBLE);

            if (isFirstTabSelected) {
                ((ImageView) findViewById(R.id.navigationOrderHome)).setImageResource(R.drawable.ic_home_green);
                findViewById(R.id.navigationOrderHome).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationOrderHome)).setImageResource(R.drawable.ic_home_black);
                findViewById(R.id.navigationOrderHome).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationOrderHome, null);
                    }
                });
            }

            if (isSecondTabSelected) {
                ((ImageView) findViewById(R.id.navigationList)).setImageResource(R.drawable.ic_receipt_green);
                findViewById(R.id.navigationList).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationList)).setImageResource(R.drawable.ic_receipt_black);
                findViewById(R.id.navigationList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationList, null);
                    }
                });
            }

            if (isThirdTabSelected) {
                ((ImageView) findViewById(R.id.navigationSettings)).setImageResource(R.drawable.ic_settings_green);
                findViewById(R.id.navigationSettings).setOnClickListener(null);
            } else {
                ((ImageView) findViewById(R.id.navigationSettings)).setImageResource(R.drawable.ic_settings_black);
                findViewById(R.id.navigationSettings).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage(R.id.navigationSettings, null);
                    }
                });
            }
        }

        // The more-menu button is handled the same way for every user type. When it is not
        // selected, tapping it opens the drawer at the END edge, where onBackPressed and loadPage
        // also close it.
        if (isMoreMenuSelected) {
            ((ImageView) findViewById(R.id.navigationMoreMenu)).setImageResource(R.drawable.ic_view_headline_green);
            findViewById(R.id.navigationMoreMenu).setOnClickListener(null);
        } else {
            ((ImageView) findViewById(R.id.navigationMoreMenu)).setImageResource(R.drawable.ic_view_headline_black);
            findViewById(R.id.navigationMoreMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every options item unconsumed by this activity.
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each attached fragment of the five listed types gets this activity as its interaction
        // listener, so its onLoadPage calls come back to loadPage. Other fragment types attach
        // without a listener.
        if (fragment instanceof StartOrderFragment) {
            StartOrderFragment startOrderFragment = (StartOrderFragment) fragment;
            startOrderFragment.setOnFragmentInteractionListener(HomeActivity.this);
        } else if (fragment instanceof SearchFragment) {
            SearchFragment searchFragment = (SearchFragment) fragment;
            searchFragment.setOnFragmentInteractionListener(HomeActivity.this);
        } else if (fragment instanceof CustomerProfileFragment) {
            CustomerProfileFragment customerProfileFragment = (CustomerProfileFragment) fragment;
            customerProfileFragment.setOnFragmentInteractionListener(HomeActivity.this);
        } else if (fragment instanceof CustomerProfileUpdateFragment) {
            CustomerProfileUpdateFragment customerProfileUpdateFragment = (CustomerProfileUpdateFragment) fragment;
            customerProfileUpdateFragment.setOnFragmentInteractionListener(HomeActivity.this);
        } else if (fragment instanceof CustomerBaseFragment) {
            CustomerBaseFragment customerBaseFragment = (CustomerBaseFragment) fragment;
            customerBaseFragment.setOnFragmentInteractionListener(HomeActivity.this);
        }
    }

    @Override
    public void onLoadPage(int itemId, Bundle dataBundle) {
        // Fragments navigate through the same path as the drawer and tab bar, so the tab styling
        // and back-stack rules above apply to them too.
        loadPage(itemId, dataBundle);
    }
}
