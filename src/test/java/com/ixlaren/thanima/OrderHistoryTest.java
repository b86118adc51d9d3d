package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The Orders tab lists the customer's or the seller's orders, paged; pull to refresh; a row opens its details. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** The customer's newest order heads the list with outlet and table; a tap opens its details. */
    @Test
    public void customerOpensAnOrderFromTheList() throws Exception {
        String orderNo = placeOrder("1");
        HomeActivity home = openOrdersTab("1", "9876543210", "Customer");

        View row = row(home, 0);
        assertEquals("DI-" + orderNo, text(row, R.id.orderNo));
        assertEquals("Thanima Kitchen", text(row, R.id.title));
        assertEquals("Table 1", text(row, R.id.tableNumber));
        row.performClick();
        Intent details = TestSupport.started(home, OrderDetailsActivity.class);
        assertNotNull(details);
        assertEquals(orderNo, details.getStringExtra("orderNo"));
    }

    /** The seller gets its outlet's orders, each titled by its table, with no outlet name. */
    @Test
    public void sellerRowsAreTitledByTable() throws Exception {
        String orderNo = placeOrder("1");
        HomeActivity home = openOrdersTab("101", "seller", "Seller");

        View row = row(home, 0);
        assertEquals("DI-" + orderNo, text(row, R.id.orderNo));
        assertEquals("Table 1", text(row, R.id.title));
        assertEquals("", text(row, R.id.tableNumber));
    }

    /**
     * Paging: nothing yet says "No Data Available..."; a tap there reloads the first window of 20
     * (newest first); reaching the bottom appends the next window (21..40); pulling down restarts
     * from the first window, now headed by the order placed since, and the bottom appends again,
     * down to the oldest order.
     */
    @Test
    public void historyPagesByTwentyAndRefreshes() throws Exception {
        String userId = newCustomer();
        HomeActivity home = openOrdersTab(userId, "pager", "Customer");
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.emptyDataLayout).isShown()));
        assertEquals("No Data Available...", ((TextView) home.findViewById(R.id.emptyDataText)).getText().toString());

        String first = placeOrder(userId);
        String newest = first;
        for (int i = 1; i < 22; i++) {
            newest = placeOrder(userId);
        }
        home.findViewById(R.id.emptyDataLayout).performClick();
        RecyclerView list = home.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20));
        assertEquals("DI-" + newest, text(row(home, 0), R.id.orderNo));

        list.scrollToPosition(19);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 22));

        String placedSince = placeOrder(userId);
        list.scrollToPosition(0);
        TestSupport.settle(100);
        pullDown(home);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20));
        assertEquals("DI-" + placedSince, text(row(home, 0), R.id.orderNo));
        assertEquals("DI-" + newest, text(row(home, 1), R.id.orderNo));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer)).isRefreshing());

        list.scrollToPosition(19);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 23));
        list.scrollToPosition(22);
        assertEquals("DI-" + first, text(row(home, 22), R.id.orderNo));
    }

    /** An HTTP error on the list is a failed load: the empty view says so and no dialog stays. */
    @Test
    public void serverErrorShowsTheEmptyView() {
        BackendServer.FAILING_PATHS.add("Orders/GetCustomerPreviousOrders");
        try {
            HomeActivity home = openOrdersTab("1", "9876543210", "Customer");
            assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.emptyDataLayout).isShown()));
            assertEquals("No Data Available...", ((TextView) home.findViewById(R.id.emptyDataText)).getText().toString());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    private static HomeActivity openOrdersTab(String userId, String userName, String userType) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        TestSupport.loggedInAs(controller.get(), userId, userName, userType);
        HomeActivity home = controller.setup().get();
        home.findViewById(R.id.navigationList).performClick();
        TestSupport.waitFor(() -> home.findViewById(R.id.list) != null
                && (((RecyclerView) home.findViewById(R.id.list)).getChildCount() > 0 || home.findViewById(R.id.emptyDataLayout).isShown()));
        return home;
    }

    private static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A finger drag from the top of the list far down, then lifted, as a user pulls to refresh. The
     * spinner then settles by an animation whose end calls the refresh listener; Robolectric draws
     * no frames, so that animation never ends and the test makes the call its end makes.
     */
    private static void pullDown(HomeActivity home) throws Exception {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1200; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** An order of 1 x item 1201 at table THANIMA of hotel 101 for the customer; its number. */
    static String placeOrder(String customerId) throws Exception {
        JSONObject head = new JSONObject().put("hotelId", "101").put("customerId", customerId).put("type", "C")
                .put("tableUID", "THANIMA").put("paymentMode", "Cash");
        JSONArray lines = new JSONArray().put(new JSONObject().put("submenuId", "1201").put("qty", "1"));
        return TestSupport.call("Orders/SaveCustomerOrder", new JSONObject().put("hotelMenu", head).put("subMenuList", lines))
                .getString("orderNo");
    }

    /** Registers a fresh customer, so the list holds only this test's orders, and returns its id. */
    private static String newCustomer() throws Exception {
        String mobile = String.valueOf(System.nanoTime());
        TestSupport.call("Login/Register", new JSONObject().put("appType", "Thanima").put("customerName", "Pager")
                .put("mobile", mobile).put("email", "p@example.com").put("userName", mobile).put("password", "1234").put("userType", "C"));
        return TestSupport.call("Login/UserOtherLoginCheck", new JSONObject().put("userName", mobile).put("password", "1234")
                .put("userType", "C")).getJSONArray("oList").getJSONObject(0).getString("id");
    }
}
