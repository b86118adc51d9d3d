/*
 * Drives the seller's settings tab on the home screen against the local backend: the menu spinner,
 * each menu's item rows with their sold-out switches, and what a switch click saves. The first
 * test reads the rows, picks another menu, toggles item 1302 off and on, and checks the server
 * each time. The second test makes the three sold-out endpoints fail and then lets them succeed
 * one at a time. Both tests share the static BackendServer.FAILING_PATHS and the server's item
 * statuses, so each restores what it changed in a finally block.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** The seller's sold-out settings (only item 1302 of hotel 101 is toggled, and restored). */
@RunWith(RobolectricTestRunner.class)
public class HotelSettingsTest {

    @Before
    public void setUp() {
        // Runs before every test, so the screens and the direct TestSupport.call requests both
        // have the backend to reach.
        TestSupport.startBackend();
    }

    @Test
    public void aSwitchSavesTheItemsSoldOutStatus() throws Exception {
        HomeActivity home = settings();

        // The rows appear only after the reply, so the test polls until all three Breakfast rows
        // are drawn instead of reading the list at once.
        assertTrue(TestSupport.waitFor(() -> rows(home).size() == 3));
        Spinner menus = home.findViewById(R.id.hotelMenuSpinner);
        assertEquals(3, menus.getCount());
        // No pick has been made yet, so the first menu is the one selected and its items fill the
        // list.
        assertEquals("Breakfast", menus.getSelectedItem());
        assertEquals(Arrays.asList("Appam with Stew=on", "Puttu and Kadala=on", "Idiyappam with Egg Curry=off"), rows(home));

        // the user picks "Beverages" (the one-argument setSelection of Robolectric reports a pick twice)
        menus.setSelection(2, false);
        // Position 2 with animate false; the wait passes only once the Breakfast rows have been
        // replaced by the two Beverages rows.
        assertTrue(TestSupport.waitFor(() -> rows(home).equals(Arrays.asList("Lime Juice=on", "Sulaimani=on"))));
        RecyclerView list = home.findViewById(R.id.list);
        // Child 1 is the second drawn row, Sulaimani, which is submenu 1302 on the server.
        Switch sulaimani = list.getChildAt(1).findViewById(R.id.toggleStatusButton);
        try {
            // The first click turns the switch off, and the server then holds status "0"; the
            // second click turns it back on, giving "1". A switch shown "on" therefore matches
            // status "1".
            assertEquals("Status updated...", toastAfterClick(sulaimani));
            assertEquals("0", statusOnServer("1302"));
            assertEquals("Status updated...", toastAfterClick(sulaimani));
            assertEquals("1", statusOnServer("1302"));
        } finally {
            // Sets 1302 back to "1" directly, so a failed assertion partway through still leaves
            // the item available for later tests.
            TestSupport.call("Hotels/UpdateSubMenuChangeSoldOut",
                    new JSONObject().put("userId", "101").put("submenuId", "1302").put("status", "1"));
        }
    }

    @Test
    public void errorRepliesEndEachLoadAsAFailure() {
        // All three calls fail from the start, so the first load must end on the empty view.
        BackendServer.FAILING_PATHS.addAll(Arrays.asList("Hotels/GetMenuListForChangeSoldOut",
                "Hotels/GetSubMenuListForChangeSoldOut", "Hotels/UpdateSubMenuChangeSoldOut"));
        try {
            HomeActivity home = settings();
            // The null check keeps the poll from throwing while the empty view does not exist yet.
            assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.emptyDataLayout) != null
                    && home.findViewById(R.id.emptyDataLayout).isShown()));
            // The empty view also serves as the reload control for the later steps.
            View reload = home.findViewById(R.id.emptyDataLayout);
            TestSupport.assertNoProgressDialog();

            BackendServer.FAILING_PATHS.remove("Hotels/GetMenuListForChangeSoldOut");
            reload.performClick(); // the menus come, the first menu's items fail
            assertTrue(TestSupport.waitFor(() -> ((Spinner) home.findViewById(R.id.hotelMenuSpinner)).getCount() == 3));
            // The spinner count only shows that the menus arrived; the pause lets the failing
            // items request finish before the dialog and text are checked.
            TestSupport.settle(300);
            TestSupport.assertNoProgressDialog();
            assertEquals("No Data Available...", ((TextView) home.findViewById(R.id.emptyDataText)).getText().toString());

            BackendServer.FAILING_PATHS.remove("Hotels/GetSubMenuListForChangeSoldOut");
            reload.performClick();
            assertTrue(TestSupport.waitFor(() -> rows(home).size() == 3));
            RecyclerView list = home.findViewById(R.id.list);
            // Items now load, but the update still fails, so clicking the first row's switch gives
            // the failure toast.
            assertEquals("Details not updated...", toastAfterClick(list.getChildAt(0).findViewById(R.id.toggleStatusButton)));
            TestSupport.assertNoProgressDialog();
        } finally {
            // FAILING_PATHS is static, so it is emptied here to keep the failures from reaching
            // other tests.
            BackendServer.FAILING_PATHS.clear();
        }
    }

    private static HomeActivity settings() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        // The session is stored before setup(), so the activity is already the seller's when it is
        // created.
        TestSupport.loggedInAs(controller.get(), "101", "seller", "Seller");
        HomeActivity home = controller.setup().get();
        // Gives the home screen time to finish its start before the settings tab is clicked.
        TestSupport.settle(200);
        home.findViewById(R.id.navigationSettings).performClick();
        return home;
    }

    private static String toastAfterClick(Switch button) {
        // Counting toasts before the click means an older toast with the same text cannot pass for
        // this click's reply.
        int before = ShadowToast.shownToastCount();
        button.performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before));
        return ShadowToast.getTextOfLatestToast();
    }

    private static String statusOnServer(String submenuId) throws Exception {
        // Reads the server's items of menu 13 for hotel 101, the list that holds 1302, and returns
        // null when the id is absent.
        JSONArray items = TestSupport.call("Hotels/GetSubMenuListForChangeSoldOut",
                new JSONObject().put("userId", "101").put("menuId", "13")).getJSONArray("oList");
        for (int i = 0; i < items.length(); i++) {
            if (submenuId.equals(items.getJSONObject(i).getString("submenuId"))) {
                return items.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    /** Each shown row as "name=on" or "name=off", after its switch. */
    private static List<String> rows(HomeActivity home) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.list);
        // A missing list gives an empty result, so waitFor keeps polling instead of failing. Only
        // the children currently drawn are counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.submenuName)).getText() + "="
                    + (((Switch) list.getChildAt(i).findViewById(R.id.toggleStatusButton)).isChecked() ? "on" : "off"));
        }
        return rows;
    }
}
