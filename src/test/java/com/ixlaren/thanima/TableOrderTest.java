/*
 * Drives the table screen under Robolectric against the in-process backend server that TestSupport
 * starts. Each test logs in through the real login screen and opens a table from the order home's
 * table button or from a scanned code. It then checks what the screen shows and what lands in the
 * local basket database. Helpers at the end find the TableOrderFragment for a menu tab, poll the
 * main looper until its RecyclerView has rows, and read rows by scrolling each position into view.
 * TestSupport.started takes intents off the shadow's started-activity queue, so each started
 * intent can be taken only once.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixlaren.thanima.dbhelper.DBHelper;
import com.ixlaren.thanima.fragment.TableOrderFragment;
import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.session.SessionManager;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** A table opened from the order home or a QR scan, its menus, search, the item popup and the server message. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderTest {

    /**
     * Opened directly on the test application so tests can seed basket lines and read saved lines
     * without going through the screens.
     */
    private DBHelper basket;

    @Before
    public void setUp() {
        // The server must be up and its URL property set before any activity makes its first
        // request. Clearing the seed property makes start() reload the default seed if a larger
        // seed was loaded earlier in the JVM.
        TestSupport.startBackend();
        basket = new DBHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tableButtonOpensThanimaWithItsMenusItemsAndBasketBar() {
        // openThanima presses the order home's table button, which opens the Thanima Kitchen
        // table.
        TableOrderActivity table = openThanima(home());

        assertEquals("Thanima Kitchen", text(table, R.id.hotelName));
        assertEquals("THANIMA", text(table, R.id.tableDisplayNumber));
        assertEquals(Arrays.asList("Breakfast", "Meals", "Beverages"), tabs(table));
        assertEquals(Arrays.asList("Appam with Stew", "Puttu and Kadala", "Idiyappam with Egg Curry"), items(table, "Breakfast"));
        assertEquals(Arrays.asList("Kerala Meals", "Fish Curry Meals"), items(table, "Meals"));
        // No item has been added on this screen, and the test expects the basket bar to stay
        // hidden.
        assertEquals(View.GONE, table.findViewById(R.id.showBasketLayout).getVisibility());
    }

    /** A cancelled scan just closes the scanner; a scanned code opens that table. */
    @Test
    public void scannerFromDrawerOrOrderHomeOpensTheScannedTable() {
        HomeActivity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigationScanQRCode, 0);
        StartScanQRActivity cancelled = TestSupport.scanner(home);
        // The camera's reply to the CaptureActivity intent the scanner started comes back as
        // cancelled with no data, so there is no code to open a table with.
        shadowOf(cancelled).receiveResult(TestSupport.started(cancelled, CaptureActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        TableOrderActivity table = show(TestSupport.scan(home, "CAFE01"));
        assertEquals("Cafe Backwaters", text(table, R.id.hotelName));
        assertEquals("CAFE01", text(table, R.id.tableDisplayNumber));
    }

    @Test
    public void searchReloadsFromServerRefreshAndBackReturnToFullMenuThenBackAsks() {
        TableOrderActivity table = openThanima(home());
        // Submitting a query reloads the menus from the server, so only menus with a matching item
        // stay as tabs.
        search(table, "fish");
        // waitForTabs also waits for the first tab's list to have rows, because the tabs can
        // change before that tab's fragment has its items.
        waitForTabs(table, "Meals");
        assertEquals(Arrays.asList("Fish Curry Meals"), items(table, "Meals"));

        table.findViewById(R.id.likedIcon).performClick();
        waitForTabs(table, "Breakfast", "Meals", "Beverages");

        search(table, "lime");
        waitForTabs(table, "Beverages");
        assertEquals(Arrays.asList("Lime Juice"), items(table, "Beverages"));
        // While a search result is shown, the first back press only restores the full menu.
        table.onBackPressed();
        waitForTabs(table, "Breakfast", "Meals", "Beverages");
        // That restoring back press must not ask about leaving.
        assertNull(dialog("Your order will not sent. Are you sure?"));

        table.onBackPressed();
        AlertDialog leave = dialog("Your order will not sent. Are you sure?");
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The leave click's work runs on the main looper, so it is drained before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(table.isFinishing());
        assertNotNull(TestSupport.started(table, HomeActivity.class));
    }

    @Test
    public void itemPopupAddsToBasketAndASecondAddUpdatesTheLine() {
        TableOrderActivity table = openThanima(home());
        row(table, "Breakfast", "Appam with Stew").performClick();
        View popup = popup();
        popup.findViewById(R.id.countIncreaseBtn).performClick();
        assertEquals("ADD 2 TO BASKET", text(popup, R.id.updateOrderButton));
        // Two of the item at 90.00 each gives 2 × 90.00 = 180.00.
        assertEquals(" ₹ 180.00", text(popup, R.id.displayTotalAmount));
        ((EditText) popup.findViewById(R.id.specialInstruction)).setText("Less spicy");
        popup.findViewById(R.id.updateOrderButton).performClick();
        assertEquals("Items added in the Basket...", ShadowToast.getTextOfLatestToast());
        // The item count updates after the save, so it is polled rather than read at once.
        assertTrue(TestSupport.waitFor(() -> "1 Items".equals(text(table, R.id.showItemCount))));

        row(table, "Breakfast", "Appam with Stew").performClick();
        popup = popup();
        // Reopening an item that is already in the basket prefills the popup with its saved
        // quantity and remark.
        assertEquals("2", text(popup, R.id.changeQty));
        assertEquals("Less spicy", text(popup, R.id.specialInstruction));
        popup.findViewById(R.id.countIncreaseBtn).performClick();
        popup.findViewById(R.id.updateOrderButton).performClick();
        assertEquals("Items updated in the Basket...", ShadowToast.getTextOfLatestToast());
        // Customer 1 is the customer the seeded login uses, the same id that line() writes.
        List<CustomerOrder> lines = basket.getAllOrderByCustomerIdNew(1);
        assertEquals(1, lines.size());
        // compareTo is used because BigDecimal.equals also compares scale, so 3 and 3.00 would
        // differ. The second add sets the line to 3, and 3 × 90 = 270.
        assertEquals(0, new BigDecimal("3").compareTo(lines.get(0).getQty()));
        assertEquals(0, new BigDecimal("270").compareTo(lines.get(0).getAmount()));
        assertEquals("Less spicy", lines.get(0).getRemarks());
        // Updating keeps a single basket line, so the count stays at one.
        assertEquals("1 Items", text(table, R.id.showItemCount));
    }

    /** The home message, then the table's own message once the table opens. */
    @Test
    public void serverMessagePopsUpOnHomeAndWhenATableOpens() {
        HomeActivity home = home();
        // The message arrives by network after the home screen opens, so the check waits for its
        // dialog.
        assertTrue(TestSupport.waitFor(() -> dialog("Scan the QR code on your table to see the menu and order.") != null));
        assertEquals("Welcome to Thanima", shadowOf(dialog("Scan the QR code on your table to see the menu and order.")).getTitle());

        TableOrderActivity table = openThanima(home);
        String message = "Today's special: Fish Curry Meals. Please call the waiter for water.";
        assertTrue(TestSupport.waitFor(() -> dialog(message) != null));
        assertEquals("Thanima Kitchen", shadowOf(dialog(message)).getTitle());
        // Once the table's message has been shown, the session flag for showing it is cleared.
        assertFalse(new SessionManager(table).isMessagePopUpNeedToShow());
    }

    @Test
    public void popupQuantityNeverDropsBelowOneAndCancelSavesNothing() {
        TableOrderActivity table = openThanima(home());
        row(table, "Meals", "Kerala Meals").performClick();
        View popup = popup();
        popup.findViewById(R.id.countIncreaseBtn).performClick();
        // The quantity goes from 1 to 2, then to 1, and the second decrease leaves it at 1.
        popup.findViewById(R.id.countDecreaseBtn).performClick();
        popup.findViewById(R.id.countDecreaseBtn).performClick();
        assertEquals("1", text(popup, R.id.changeQty));
        assertEquals("ADD 1 TO BASKET", text(popup, R.id.updateOrderButton));
        assertEquals(" ₹ 150.00", text(popup, R.id.displayTotalAmount));

        // Cancel closes the popup without writing a basket line.
        popup.findViewById(R.id.cancelOrderButton).performClick();
        assertEquals(0, basket.getAllOrderByCustomerIdNew(1).size());
    }

    @Test
    public void soldOutItemRemovesItsLineOrSaysSoldOutAndADisabledOutletRefusesToAdd() {
        HomeActivity home = home();
        // Two lines are seeded for hotel 101's THANIMA table before the table opens, so the screen
        // starts with a count of two.
        basket.insertCustomerOrderNew(line("1101", "THANIMA"));
        basket.insertCustomerOrderNew(line("1103", "THANIMA"));
        TableOrderActivity table = openThanima(home);
        assertEquals("2 Items", text(table, R.id.showItemCount));
        // This item is sold out and has a basket line, so tapping it removes that line instead of
        // opening the popup.
        row(table, "Breakfast", "Idiyappam with Egg Curry").performClick();
        assertEquals("Items removed from the Basket...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, basket.getAllOrderByCustomerIdNew(1).size());
        assertTrue(TestSupport.waitFor(() -> "1 Items".equals(text(table, R.id.showItemCount))));

        // With its line gone, a second tap on the sold-out item only shows the toast.
        row(table, "Breakfast", "Idiyappam with Egg Curry").performClick();
        assertEquals("Sold Out...", ShadowToast.getTextOfLatestToast());

        // Scanning a code for another outlet from the same home empties the basket before the new
        // table opens.
        TableOrderActivity spice = show(TestSupport.scan(home, "SPICE01"));
        row(spice, "Biriyani", "Chicken Biriyani").performClick();
        popup().findViewById(R.id.updateOrderButton).performClick();
        // This outlet does not take orders, so adding from the popup is refused and nothing is
        // saved.
        assertEquals("Order Placing is Not Available for the Selected Outlet...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, basket.getAllOrderByCustomerIdNew(1).size()); // scanning another table emptied it
        assertEquals(View.GONE, spice.findViewById(R.id.showBasketLayout).getVisibility());
    }

    @Test
    public void openingAnotherTableClearsTheBasketWhileTheSameTableKeepsIt() {
        HomeActivity home = home();
        basket.insertCustomerOrderNew(line("1101", "THANIMA"));

        home.findViewById(R.id.enterTableIdButton).performClick();
        // The table button opens the same table the seeded line is for, so the line is kept.
        assertNotNull(TestSupport.started(home, TableOrderActivity.class));
        assertEquals(1, basket.getAllOrderByCustomerIdNew(1).size());

        // QRCaodeData is the extra key the scanner puts the code under, spelled as it stands.
        assertEquals("CAFE01", TestSupport.scan(home, "CAFE01").getStringExtra("QRCaodeData"));
        assertEquals(0, basket.getAllOrderByCustomerIdNew(1).size());
    }

    /** An HTTP error on the table's menu is a failed load: "No details found..." and home. */
    @Test
    public void menuServerErrorSaysNoDetailsAndGoesHome() {
        HomeActivity home = home();
        home.findViewById(R.id.enterTableIdButton).performClick();
        // The path is added after the click has recorded the intent but before the table screen is
        // built, so only the table's menu request gets HTTP 500.
        BackendServer.FAILING_PATHS.add("Hotels/LoadMenuDataByHotelId");
        try {
            // Built straight from the intent, because show() would wait for tabs that never come.
            TableOrderActivity table = Robolectric.buildActivity(TableOrderActivity.class, TestSupport.started(home, TableOrderActivity.class)).setup().get();
            assertTrue(TestSupport.waitFor(table::isFinishing));
            assertEquals("No details found...", ShadowToast.getTextOfLatestToast());
            assertNotNull(TestSupport.started(table, HomeActivity.class));
        } finally {
            // FAILING_PATHS is static and shared by every test in the JVM, so it is emptied even
            // when an assertion fails.
            BackendServer.FAILING_PATHS.clear();
        }
    }

    /** The table follows its outlet's push topic, drops it while in the background and takes it up again on return. */
    @Test
    public void outletTopicIsFollowedAgainAfterTheBackground() {
        HomeActivity home = home();
        home.findViewById(R.id.enterTableIdButton).performClick();
        // The controller is kept so the test can drive the screen's lifecycle.
        ActivityController<TableOrderActivity> table = Robolectric.buildActivity(TableOrderActivity.class, TestSupport.started(home, TableOrderActivity.class)).setup();
        // 101 is the hotel id of the Thanima Kitchen outlet, the same id that line() writes. The
        // subscription follows a server reply, so it is polled.
        assertTrue(TestSupport.waitFor(() -> topics().contains("101")));
        table.pause().stop();
        // Dropping the topic is checked right after stop without waiting.
        assertFalse(topics().contains("101"));
        table.restart().resume();
        assertTrue(topics().contains("101"));
    }

    // ---------------------------------------------------------------- helpers

    /** The push topics the app follows, as the messaging stand-in keeps them. */
    private static Set<String> topics() {
        // Reads the topic set from the firebase_messaging preferences. It is empty when nothing
        // has been followed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
                .getStringSet("topics", Collections.emptySet());
    }

    /** The order home after a real login as the seeded customer. */
    private static HomeActivity home() {
        // The phone number and PIN of the customer in the seed data.
        return TestSupport.logInAndOpenHome("9876543210", "1234");
    }

    private static TableOrderActivity openThanima(HomeActivity home) {
        home.findViewById(R.id.enterTableIdButton).performClick();
        return show(TestSupport.started(home, TableOrderActivity.class));
    }

    /** Shows the table screen as the app started it, once its menus have come. */
    private static TableOrderActivity show(Intent intent) {
        // A missing intent fails here rather than inside buildActivity.
        assertNotNull(intent);
        TableOrderActivity table = Robolectric.buildActivity(TableOrderActivity.class, intent).setup().get();
        // A tab count above zero means the menu reply has arrived and the tabs are built.
        assertTrue(TestSupport.waitFor(() -> ((TabLayout) table.findViewById(R.id.tabs)).getTabCount() > 0));
        return table;
    }

    private static void search(TableOrderActivity table, String query) {
        Toolbar toolbar = table.findViewById(R.id.toolbar);
        // Running the search action expands it so its SearchView exists. search_src_text is
        // AppCompat's query field inside it.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        EditText field = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        field.setText(query);
        // The search is submitted the way the keyboard's search key does it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> tabs(TableOrderActivity table) {
        TabLayout tabs = table.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns missing tab text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private static void waitForTabs(TableOrderActivity table, String... titles) {
        // At least one title must be passed, because titles[0] is read.
        assertTrue(TestSupport.waitFor(() -> tabs(table).equals(Arrays.asList(titles)) && list(table, titles[0]) != null));
    }

    /** The item list of the menu's tab, once its items have come. */
    private static RecyclerView list(TableOrderActivity table, String menu) {
        // The fragment manager holds pages for several tabs, so the one for this menu is picked by
        // its menuName argument and must have a view.
        for (Fragment fragment : table.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TableOrderFragment && fragment.isAdded() && fragment.getView() != null
                    && menu.equals(fragment.getArguments().getString("menuName"))) {
                RecyclerView list = fragment.getView().findViewById(R.id.scrollableView);
                // An empty list returns null so that waitFor keeps polling until items arrive.
                return list.getAdapter().getItemCount() > 0 ? list : null;
            }
        }
        return null;
    }

    private static View rowAt(RecyclerView list, int position) {
        // RecyclerView binds only rows near the screen, so the row is scrolled to and then waited
        // for.
        list.scrollToPosition(position);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> items(TableOrderActivity table, String menu) {
        assertTrue(TestSupport.waitFor(() -> list(table, menu) != null));
        RecyclerView list = list(table, menu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(rowAt(list, i), R.id.title));
        }
        return names;
    }

    private static View row(TableOrderActivity table, String menu, String item) {
        // indexOf gives -1 when the item is missing, and the assertion then fails with the item's
        // name as its message.
        int position = items(table, menu).indexOf(item);
        assertTrue(item, position >= 0);
        // The click handler sits on the row's card view, not on the row's root view.
        return rowAt(list(table, menu), position).findViewById(R.id.cardListItem);
    }

    private static View popup() {
        // The item popup is a PopupWindow, found as the latest one the application's shadow
        // recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The shown alert dialog with this message, or null. */
    private static AlertDialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that were closed, so only those still showing are
            // matched.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A basket line of customer 1 at a Thanima Kitchen table, as the item popup writes it. */
    private static CustomerOrder line(String submenuId, String tableUID) {
        CustomerOrder line = new CustomerOrder();
        line.setCustomerId("1");
        line.setHotelId("101");
        line.setTableroomNo(tableUID);
        line.setSubmenuId(submenuId);
        line.setQty(BigDecimal.ONE);
        line.setMrp(new BigDecimal("85.00"));
        // Amount is quantity times MRP, 1 × 85.00.
        line.setAmount(new BigDecimal("85.00"));
        line.setTotalAmount(BigDecimal.ZERO);
        return line;
    }
}
