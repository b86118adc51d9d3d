/*
 * Robolectric tests open HomeActivity with a stored login and check the trial check, the drawer
 * header and menu for sellers and customers, drawer pages and the back prompt, logout, the push
 * token and the offline snackbar. openHome stores the login before setup so startup sees it.
 * openDrawer and drawFrames idle the main looper and call the drawer's computeScroll together,
 * since no frames are drawn otherwise. hasText searches the view tree for shown text, and prefs
 * reads the THANIMASession preferences where the trial check keeps its last request time.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.fragment.AboutUsFragment;
import com.ixlaren.thanima.fragment.HelpFragment;
import com.ixlaren.thanima.fragment.PrivacyPolicyFragment;
import com.ixlaren.thanima.fragment.StartOrderFragment;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.session.SessionManager;
import com.ixlaren.thanima.trial.TrialExpiryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.time.Duration;

/** The trial check, home navigation, logout, the push token, offline use, and the session rules. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /**
     * Customer 1's trial check is refused, so HomeActivity starts TrialExpiryActivity, which is
     * built here to read its message.
     */
    @Test
    public void trialRefusalOpensTheExpiryScreen() {
        HomeActivity home = openHome("1", "9876543210", "Customer");
        Intent expiry = TestSupport.started(home, TrialExpiryActivity.class);
        assertNotNull(expiry);

        TrialExpiryActivity screen = Robolectric.buildActivity(TrialExpiryActivity.class, expiry).setup().get();
        assertTrue(hasText(screen.getWindow().getDecorView(), "Your trial period has expired."));
    }

    /**
     * The check stores its request time; a home opened within 5 minutes starts no expiry screen
     * and leaves the time unchanged, while a time backdated by 6 minutes makes the next home ask
     * again.
     */
    @Test
    public void trialCheckIsRateLimitedByTheLastRequestTime() {
        HomeActivity first = openHome("1", "9876543210", "Customer");
        assertNotNull(TestSupport.started(first, TrialExpiryActivity.class));
        long stored = prefs().getLong(SessionManager.KEY_NEXT_REQUEST_DATE, 0);
        // The stored time is within a minute of now, so this check has just set it.
        assertTrue(System.currentTimeMillis() - stored < 60000);
        // Discards the intents started so far, so the checks below only see what later homes
        // start.
        drainStarted(first);

        // a second session check within 5 minutes fetches nothing
        HomeActivity second = openHome("1", "9876543210", "Customer");
        assertNull(TestSupport.started(second, TrialExpiryActivity.class));
        assertEquals(stored, prefs().getLong(SessionManager.KEY_NEXT_REQUEST_DATE, 0));

        // once the stored time is older than 5 minutes it asks again and is refused again
        prefs().edit().putLong(SessionManager.KEY_NEXT_REQUEST_DATE, System.currentTimeMillis() - 6 * 60 * 1000).commit();
        HomeActivity third = openHome("1", "9876543210", "Customer");
        assertNotNull(TestSupport.started(third, TrialExpiryActivity.class));
    }

    /**
     * A seller session stays on home: no login screen, the header shows the name and type, and the
     * profile item is hidden.
     */
    @Test
    public void sessionCheckKeepsALoggedInUserOnHome() {
        HomeActivity home = openHome("101", "seller", "Seller");
        assertNull(TestSupport.started(home, CustomerLoginActivity.class));
        assertFalse(home.isFinishing());
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("seller", ((TextView) header.findViewById(R.id.sessionUserName)).getText().toString());
        assertEquals("Seller", ((TextView) header.findViewById(R.id.sessionUserType)).getText().toString());
        assertFalse(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.navigationProfile).isVisible());
    }

    /**
     * A customer sees the social zone, order home and list tabs but not settings; drawer items
     * swap the page fragment, and back returns to StartOrderFragment.
     */
    @Test
    public void customerNavigatesDrawerPagesAndBackAsksBeforeClosing() {
        HomeActivity home = openHome("1", "9876543210", "Customer");
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigationSocialZone).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigationOrderHome).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.navigationList).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.navigationSettings).getVisibility());
        NavigationView drawerMenu = home.findViewById(R.id.nav_view);
        assertTrue(drawerMenu.getMenu().findItem(R.id.navigationProfile).isVisible());

        openDrawerAndPick(home, R.id.navigationAboutUs);
        assertTrue(page(home) instanceof AboutUsFragment);
        assertTrue(hasText(page(home).getView(), "digital Menu Platform"));
        home.onBackPressed();
        TestSupport.settle(50);
        assertTrue(page(home) instanceof StartOrderFragment);

        openDrawerAndPick(home, R.id.navigationHelp);
        assertTrue(page(home) instanceof HelpFragment);
        assertTrue(hasText(page(home).getView(), "Accessing the Sellers."));
        openDrawerAndPick(home, R.id.navigationPrivacyPolicy);
        assertTrue(page(home) instanceof PrivacyPolicyFragment);
        home.onBackPressed();
        TestSupport.settle(50);

        // Back first closes an open drawer; then, on a top-level tab, it asks, and Yes closes the app
        openDrawer(home);
        home.onBackPressed();
        // The frames let the closing slide finish before the drawer is checked.
        drawFrames(home);
        assertFalse(drawer(home).isDrawerOpen(GravityCompat.END));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Application Will Be Closed. Are you sure?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper delivers the Yes click, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutClearsBasketTellsServerAndOpensLogin() {
        HomeActivity home = openHome("1", "9876543210", "Customer");
        new DBHelper(home).insertCustomerOrderNew(basketLine());
        assertEquals(1, new DBHelper(home).numberOfRows());

        openDrawerAndPick(home, R.id.navigationLogOut);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account Will Be logout. Are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(TestSupport.waitFor(() -> home.isFinishing()));
        assertNotNull(TestSupport.started(home, CustomerLoginActivity.class));
        assertEquals(0, new DBHelper(home).numberOfRows());
        assertFalse(new SessionManager(home).isLoggedIn());
    }

    @Test
    public void orderHomeSendsAChangedPushTokenAndStoresIt() {
        // the session holds the token of the last login ("token"); the install's token differs
        HomeActivity home = openHome("1", "9876543210", "Customer");
        // The token the install reports; once the order home sends it, the session's
        // fcmRegistration holds it.
        String current = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertTrue(TestSupport.waitFor(() -> current.equals(new SessionManager(home).getUserDetails().get("fcmRegistration"))));
    }

    @Test
    public void offlineShowsTheSnackbar() {
        HomeActivity home = openHome("1", "9876543210", "Customer");
        assertFalse(hasText(home.getWindow().getDecorView(), "Sorry! Not connected to internet"));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.waitFor(() -> hasText(home.getWindow().getDecorView(), "Sorry! Not connected to internet")));
    }

    private static HomeActivity openHome(String userId, String userName, String userType) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        TestSupport.loggedInAs(controller.get(), userId, userName, userType);
        HomeActivity home = controller.setup().get();
        // Gives startup requests time to run before the test looks at the screen.
        TestSupport.settle(200);
        return home;
    }

    private static void openDrawerAndPick(HomeActivity home, int itemId) {
        openDrawer(home);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        drawFrames(home);
    }

    /** The "more" tab opens the drawer; it slides open over the frames a device would draw. */
    private static void openDrawer(HomeActivity home) {
        home.findViewById(R.id.navigationMoreMenu).performClick();
        drawFrames(home);
        assertTrue(drawer(home).isDrawerOpen(GravityCompat.END));
    }

    /** Robolectric draws no frames; the drawer's slide advances in computeScroll, called on each drawn frame. */
    private static void drawFrames(HomeActivity home) {
        // 40 frames of 20 ms give the slide 800 ms to finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer(home).computeScroll();
        }
    }

    private static DrawerLayout drawer(HomeActivity home) {
        return home.findViewById(R.id.drawer_layout);
    }

    private static Fragment page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    /**
     * Depth-first search; a matching text view counts only if shown, and its siblings are still
     * searched when it isn't.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("THANIMASession", Context.MODE_PRIVATE);
    }

    private static void drainStarted(HomeActivity activity) {
        // Each call removes the intent it returns, so the loop ends once the list is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // discard
        }
    }

    private static CustomerOrder basketLine() {
        // A one-unit line priced 10 for hotel 101 and customer 1, enough for numberOfRows to count
        // one row.
        CustomerOrder line = new CustomerOrder();
        line.setHotelId("101");
        line.setCustomerId("1");
        line.setTableroomNo("THANIMA");
        line.setSubmenuId("1101");
        line.setSubmenuName("Item");
        line.setQty(BigDecimal.ONE);
        line.setMrp(BigDecimal.TEN);
        line.setAmount(BigDecimal.TEN);
        line.setTotalAmount(BigDecimal.TEN);
        return line;
    }
}
