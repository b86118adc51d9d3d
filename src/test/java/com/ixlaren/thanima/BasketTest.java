/*
 * Drives the basket screen end to end under Robolectric against the backend that TestSupport
 * starts. Each test seeds the local DBHelper basket with CustomerOrder lines for customer 1, opens
 * the table screen by scanning its UID, taps through to MyBasketActivity, and then checks shown
 * totals, the rows left in the database, toasts, dialogs and the posted notification. A placed
 * order is traced by reading its number back from the notification text and asking the server for
 * that order's details. The helpers depend on order: basket() logs in and seeds first, and only
 * then can confirmPopup() and place() be used on the screen it returns.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.model.CustomerOrder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

/** The basket opened from a table's basket bar, placing the order, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    private DBHelper db;

    @Before
    public void setUp() {
        // The backend has to be running before any screen calls it. db reads the basket rows
        // directly, so tests can check what the screens left behind.
        TestSupport.startBackend();
        db = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void basketListsLinesWithTotalEditsAQuantityAndDeletesALineAfterConfirming() {
        // The total is 2 × 90.00 + 1 × 150.00 = 330.00, shown with a leading space and the rupee
        // sign.
        MyBasketActivity basket = basket("THANIMA", thanima("1101", "Appam with Stew", "90.00", 2), thanima("1201", "Kerala Meals", "150.00", 1));
        assertEquals(" ₹ 330.00", text(basket, R.id.showItemCount));
        View meals = row(basket, "Kerala Meals");
        assertEquals("1", text(meals, R.id.quantity));
        assertEquals(" ₹ 150.00", text(meals, R.id.amount));

        meals.findViewById(R.id.editButton).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.countIncreaseBtn).performClick();
        popup.findViewById(R.id.updateOrderButton).performClick();
        assertEquals("Items updated in the Basket...", ShadowToast.getTextOfLatestToast());
        assertEquals(" ₹ 480.00", text(basket, R.id.showItemCount));
        assertEquals(" ₹ 300.00", text(row(basket, "Kerala Meals"), R.id.amount));

        row(basket, "Appam with Stew").findViewById(R.id.deleteButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Item will be removed from this order. Are you sure?", shadowOf(ask).getMessage());
        // The negative button cancels. Idling the main looper lets the dialog's handlers finish,
        // after which both lines are still stored.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getAllOrderByCustomerIdNew(1).size());
        row(basket, "Appam with Stew").findViewById(R.id.deleteButton).performClick();
        // Confirming removes the 180.00 line, leaving only the 300.00 one as the total.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Item Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(" ₹ 300.00", text(basket, R.id.showItemCount));
        List<CustomerOrder> lines = db.getAllOrderByCustomerIdNew(1);
        assertEquals(1, lines.size());
        // The remaining line keeps the quantity 2 saved by the edit. It is compared with compareTo
        // so that a stored scale such as 2.00 still matches.
        assertEquals(0, new BigDecimal("2").compareTo(lines.get(0).getQty()));
    }

    @Test
    public void placingAnOrderShowsChargesSavesItClearsTheBasketNotifiesAndGoesHome() throws Exception {
        // The item total is 2 × 90.00 + 70.00 = 250.00. The 12.50 charge is 5% of that, giving
        // 262.50, as the disclaimer text states.
        MyBasketActivity basket = basket("THANIMA", thanima("1101", "Appam with Stew", "90.00", 2), thanima("1102", "Puttu and Kadala", "70.00", 1));
        View confirm = confirmPopup(basket);
        assertEquals("Thanima Kitchen", text(confirm, R.id.displayOrderTo));
        assertEquals("2 Items", text(confirm, R.id.displayTotalItems));
        assertEquals(" ₹ 250.00", text(confirm, R.id.displayItemTotal));
        assertEquals(" ₹ 12.50", text(confirm, R.id.displayOtherCharges));
        assertEquals(" ₹ 262.50", text(confirm, R.id.displayTotalAmount));
        assertEquals("A 5% service charge is added to the bill. Prices include taxes.", text(confirm, R.id.disclaimerText));
        // These lines use the Dine In type and the location field stays hidden; the delivery test
        // shows it visible for a hotel of another type.
        assertEquals(View.GONE, confirm.findViewById(R.id.deliveryLocation).getVisibility());

        // Placing the order empties the local basket and starts HomeActivity. The server's record
        // keeps the charged total and both item lines.
        String orderNo = place(basket, confirm);
        assertEquals(0, db.getAllOrderByCustomerIdNew(1).size());
        assertNotNull(TestSupport.started(basket, HomeActivity.class));
        JSONObject saved = details(orderNo);
        // The detail reply carries the order head as the first entry of mainList.
        JSONObject head = saved.getJSONArray("mainList").getJSONObject(0);
        assertEquals("262.50", head.getString("amount"));
        assertEquals("Waiting For Approval", head.getString("status"));
        assertEquals(2, saved.getJSONArray("oList").length());
    }

    @Test
    public void orderPlacedNotificationOpensThatOrdersDetails() {
        // One 150.00 line plus 5% (7.50) gives the 157.50 checked on the details screen.
        MyBasketActivity basket = basket("THANIMA", thanima("1201", "Kerala Meals", "150.00", 1));
        String orderNo = place(basket, confirmPopup(basket));

        // The intent saved in the notification's PendingIntent builds OrderDetailsActivity just as
        // a tap would.
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, tap).setup().get();
        // The detail views appear only after the server reply is handled, so the test polls for
        // them.
        assertTrue(TestSupport.waitFor(() -> details.findViewById(R.id.displayOrderNo) != null));
        // The screen shows the order number behind the fixed "DI-" prefix.
        assertEquals("DI-" + orderNo, text(details, R.id.displayOrderNo));
        assertEquals("1 Items", text(details, R.id.totalCount));
        assertEquals(" ₹ 157.50", text(details, R.id.totalAmount));
    }

    @Test
    public void deliveryOrderIsRefusedWithoutALocationAndKeepsTheChosenDeliveryType() throws Exception {
        // This hotel's line is of type "Meet at vehicle", which shows the location field. 2 ×
        // 35.00 = 70.00, so the saved 80.00 includes 10.00 of other charges.
        MyBasketActivity basket = basket("CAFE01", line("103", "Cafe Backwaters", "Meet at vehicle", "CAFE01", "3101", "Filter Coffee", "35.00", 2));
        View confirm = confirmPopup(basket);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.deliveryLocation).getVisibility());
        ((Spinner) confirm.findViewById(R.id.displayDeliveryType)).setSelection(1);
        // The field is prefilled with the customer's profile address, which the test fetches from
        // the server to compare.
        EditText location = confirm.findViewById(R.id.deliveryLocation);
        JSONObject profile = TestSupport.call("Customer/GetProfileDataByCustomerId", new JSONObject().put("userId", "1"));
        assertEquals(profile.getJSONArray("customerList").getJSONObject(0).getString("cusAddress"), location.getText().toString());
        // An empty location blocks the order with a toast, and the basket row stays in place.
        location.setText("");
        confirm.findViewById(R.id.confirmOrderButton).performClick();
        assertEquals("Please select Location details...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllOrderByCustomerIdNew(1).size());

        // Once a location is given, the order saves with orderType MAV and this text as its
        // address.
        location.setText("Grey car, slot 2");
        JSONObject head = details(place(basket, confirm)).getJSONArray("mainList").getJSONObject(0);
        assertEquals("80.00", head.getString("amount"));
        assertEquals("MAV", head.getString("orderType"));
        assertEquals("Grey car, slot 2", head.getString("cusAddress"));
    }

    /** A seven-digit line keeps its cents in the basket. */
    @Test
    public void largeAmountKeepsItsCents() {
        // Seven digits before the point must still print with both decimals unchanged.
        MyBasketActivity basket = basket("THANIMA", thanima("1201", "Kerala Meals", "1234567.89", 1));
        assertEquals(" ₹ 1234567.89", text(row(basket, "Kerala Meals"), R.id.amount));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in (which empties the local basket), puts the lines in it, scans their table from the
     * order home and taps its basket bar.
     */
    private MyBasketActivity basket(String tableUID, CustomerOrder... lines) {
        // Rows go in after login and before the scan, so the table screen finds them and shows its
        // basket bar.
        HomeActivity home = TestSupport.logInAndOpenHome("9876543210", "1234");
        for (CustomerOrder line : lines) {
            db.insertCustomerOrderNew(line);
        }
        Intent open = TestSupport.scan(home, tableUID);
        TableOrderActivity table = Robolectric.buildActivity(TableOrderActivity.class, open).setup().get();
        // The basket bar becomes visible only after the table screen has loaded, so the test waits
        // before clicking it.
        assertTrue(TestSupport.waitFor(() -> table.findViewById(R.id.showBasketLayout).getVisibility() == View.VISIBLE));
        table.findViewById(R.id.showBasketLayout).performClick();
        // Robolectric only records activity starts. The intent recorded by the click is built into
        // a real MyBasketActivity here.
        return Robolectric.buildActivity(MyBasketActivity.class, TestSupport.started(table, MyBasketActivity.class)).setup().get();
    }

    private static View confirmPopup(MyBasketActivity basket) {
        // The confirm popup opens asynchronously, so the test polls until a popup window exists.
        basket.findViewById(R.id.showBasketLayout).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the order and returns its number, read from the notification. */
    private static String place(MyBasketActivity basket, View confirm) {
        confirm.findViewById(R.id.confirmOrderButton).performClick();
        // Success is signalled by the toast. The notification posted for it is then read for its
        // title and text.
        assertTrue(TestSupport.waitFor(() -> "Order Placed...".equals(ShadowToast.getTextOfLatestToast())));
        Notification notification = lastNotification();
        assertEquals("Your Order is placed", notification.extras.getString(Notification.EXTRA_TITLE));
        // The text is "Order number is " followed by the number, so removing the prefix leaves the
        // number alone.
        return notification.extras.getString(Notification.EXTRA_TEXT).replace("Order number is ", "");
    }

    private static Notification lastNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The last entry in the shadow manager's list is taken as the notification just posted.
        return all.get(all.size() - 1);
    }

    private static JSONObject details(String orderNo) throws Exception {
        // Queries the server directly, without the app, and returns the head in mainList and the
        // lines in oList.
        return TestSupport.call("Orders/GetCustomerPreviousOrderDetails", new JSONObject().put("orderNo", orderNo));
    }

    private static View row(MyBasketActivity basket, String item) {
        RecyclerView list = basket.findViewById(R.id.list);
        // RecyclerView binds only the rows near the screen, so each position is scrolled to and
        // awaited before its title is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int position = i;
            list.scrollToPosition(position);
            assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (item.equals(text(row, R.id.title))) {
                return row;
            }
        }
        // The search fails loudly when no row carries the title, rather than returning null.
        throw new AssertionError(item + " not in the basket");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static CustomerOrder thanima(String submenuId, String name, String mrp, int qty) {
        // Every line from this helper shares hotel 101, the Dine In type and table UID THANIMA.
        return line("101", "Thanima Kitchen", "Dine In", "THANIMA", submenuId, name, mrp, qty);
    }

    /** A basket line of customer 1, as the item popup writes it. */
    private static CustomerOrder line(String hotelId, String hotelName, String locationType, String tableUID,
                                      String submenuId, String name, String mrp, int qty) {
        CustomerOrder line = new CustomerOrder();
        line.setCustomerId("1");
        line.setType("C");
        line.setHotelId(hotelId);
        line.setHotelName(hotelName);
        // The table UID is stored as the line's table or room number, the same UID that basket()
        // scans.
        line.setTableroomNo(tableUID);
        line.setLocationType(locationType);
        line.setSubmenuId(submenuId);
        line.setSubmenuName(name);
        line.setQty(new BigDecimal(qty));
        line.setMrp(new BigDecimal(mrp));
        // The amount is mrp × qty, for example 90.00 × 2 = 180.00. totalAmount starts at zero.
        line.setAmount(new BigDecimal(mrp).multiply(new BigDecimal(qty)));
        line.setTotalAmount(BigDecimal.ZERO);
        line.setRemarks("");
        return line;
    }
}
