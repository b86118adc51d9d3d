/*
 * Robolectric tests drive HomeActivity as a logged-in customer against the backend started before
 * each test, covering the seller search, the location change, the social zone feed with its offers
 * and likes, paging, and a launch from a notification. Each test builds the activity through
 * customerHome, which stores the login on the controller's activity before setup. The row, rows
 * and seen helpers scroll the shared RecyclerView one position at a time and idle the main looper
 * for a 20 ms frame after each scroll, because Robolectric lays nothing out on its own, so only
 * rows bound to a holder are read. Tests that add to BackendServer.FAILING_PATHS clear it in a
 * finally block.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.ixlaren.thanima.custom.DelayAutoCompleteTextView;
import com.ixlaren.thanima.model.Location;
import com.ixlaren.thanima.session.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.BackendServer;

/** Search sellers, change location, the social zone feed and a notification launch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscoverTest.DeviceFilter.class)
public class DiscoverTest {

    /**
     * Replaces Robolectric's Filter shadow, which filters on the main thread, where the location
     * adapter's blocking Volley call never gets its reply; the framework's Filter then runs as on a device.
     */
    @Implements(Filter.class)
    public static class DeviceFilter {
    }

    /**
     * The four post descriptions in the order the feed shows them; tests compare whole lists, so
     * this order matters.
     */
    private static final List<String> ALL_POSTS = Arrays.asList("Kuttanad fish curry meals, today's special.",
            "Friday biriyani festival.", "Plum cake is back at Cafe Backwaters.", "Fresh appams every morning from 7 am.");
    /**
     * The sellers the list shows with an empty query, in order; position 2 is the seller whose
     * table is opened later.
     */
    private static final List<String> ALL_SELLERS = Arrays.asList("Cafe Backwaters", "Spice Route Kottayam", "Thanima Kitchen");

    @Before
    public void setUp() {
        // Runs before each test; the paging tests call startBackendWithMoreThanAPage after this.
        TestSupport.startBackend();
    }

    /**
     * Searches, clears the query and refreshes, then opens a seller's table; each read goes
     * through rows, whose expected count makes it wait for the reply.
     */
    @Test
    public void searchSellersQueriesRefreshesAndOpensASellersTable() throws Exception {
        HomeActivity home = customerHome("1", null);
        // A click on layout3 brings up the seller list that the next line reads.
        home.findViewById(R.id.layout3).performClick();
        assertEquals(ALL_SELLERS, rows(home, R.id.sellerName, 3));

        // the search runs from its button; the keyboard offers no search key that nothing handles
        assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, ((EditText) home.findViewById(R.id.searchEditText)).getImeOptions() & EditorInfo.IME_MASK_ACTION);
        ((EditText) home.findViewById(R.id.searchEditText)).setText("biriyani");
        home.findViewById(R.id.searchButton).performClick();
        // Only one seller matches "biriyani"; asking rows for a count of 1 makes it wait until the
        // three earlier rows are gone.
        assertEquals(Arrays.asList("Spice Route Kottayam"), rows(home, R.id.sellerName, 1));

        ((EditText) home.findViewById(R.id.searchEditText)).setText("");
        // With the text cleared, the refresh reloads the full list, so all three sellers return.
        pullToRefresh(home.findViewById(R.id.swipeContainer));
        assertEquals(ALL_SELLERS, rows(home, R.id.sellerName, 3));

        row(home, 2).performClick();
        // Row 2 is Thanima Kitchen; the intent its click started is built into a real
        // TableOrderActivity so the hotel name it loads can be checked.
        TableOrderActivity table = Robolectric.buildActivity(TableOrderActivity.class, TestSupport.started(home, TableOrderActivity.class)).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Thanima Kitchen".equals(text(table, R.id.hotelName))));
    }

    /**
     * Two taps before any reply must not append the sellers twice, and no progress dialog may be
     * left open afterwards.
     */
    @Test
    public void aSecondSearchTapBeforeTheReplyListsEachSellerOnceAndLeavesNoDialog() {
        HomeActivity home = customerHome("1", null);
        home.findViewById(R.id.layout3).performClick();
        assertEquals(ALL_SELLERS, rows(home, R.id.sellerName, 3));
        home.findViewById(R.id.searchButton).performClick();
        home.findViewById(R.id.searchButton).performClick();
        // Gives both requests time to come back before the list is counted.
        TestSupport.settle(500);
        assertEquals(ALL_SELLERS, rows(home, R.id.sellerName, 3));
        // Counts adapter items rather than rows read, so duplicates that were never scrolled to
        // would also fail here.
        assertEquals(3, list(home).getAdapter().getItemCount());
        TestSupport.assertNoProgressDialog();
    }

    /**
     * The menu action lists the server's enabled locations; typing a prefix, waiting past the
     * input's delay and picking the one suggestion stores it in the session, and later searches
     * must not keep adding threads.
     */
    @Test
    public void changeLocationSuggestsFromServerAndKeepsTheChoice() {
        HomeActivity home = customerHome("1", null);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigationLocationChange, 0);
        assertTrue(TestSupport.waitFor(() -> text(home, R.id.locationNames).equals("Our service enabled locations : Kochi, Kottayam")));
        assertEquals("No Location selected!...", text(home, R.id.showSelectedLocation));

        DelayAutoCompleteTextView input = home.findViewById(R.id.locationListTextView);
        input.requestFocus();
        input.setText("kott");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800)); // the pause after typing
        // Only Kottayam starts with "kott", so a count of 1 means the filter's reply has arrived.
        assertTrue(TestSupport.waitFor(() -> input.getAdapter().getCount() == 1));
        input.showDropDown(); // Robolectric's window stays GONE, which holds the framework's own call back
        ListView dropDown = (ListView) latestPopup().getContentView();
        // The dropdown is measured and laid out by hand at 600 px wide so its first child exists
        // and can be read and clicked.
        dropDown.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        dropDown.layout(0, 0, 600, dropDown.getMeasuredHeight());
        assertEquals("Kottayam", ((TextView) dropDown.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The click goes through the dropdown's item listener, which sets the selection text and
        // the session fields checked next.
        dropDown.performItemClick(dropDown.getChildAt(0), 0, 0);

        assertEquals("Selected location : Kottayam", text(home, R.id.showSelectedLocation));
        // Picking Kottayam stores its id "2" and its name in the session.
        assertEquals("2", new SessionManager(home).getUserDetails().get("locationId"));
        assertEquals("Kottayam", new SessionManager(home).getUserDetails().get("locationName"));

        // further searches reuse the adapter's request queue and its threads
        int threads = Thread.activeCount();
        // Each prefix, including a repeat of "koch", must bring a first suggestion starting with
        // it, so every pass runs a full request and reply.
        for (String typed : Arrays.asList("koch", "kol", "koz", "koch")) {
            input.setText(typed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertTrue(TestSupport.waitFor(() -> ((Location) input.getAdapter().getItem(0)).getName().toLowerCase().startsWith(typed)));
        }
        assertTrue(Thread.activeCount() < threads + 10); // a queue per search would start 20
    }

    @Test
    public void changeLocationTakesAnErrorReplyAsAFailure() {
        HomeActivity home = customerHome("1", null);
        // Makes the backend fail this path; the finally block clears it even when an assertion
        // fails.
        BackendServer.FAILING_PATHS.add("Hotels/GetServiceEnabledLocation");
        try {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigationLocationChange, 0);
            TestSupport.settle(300);
            // With the location list failing, the selection text stays at its default.
            assertEquals("No Location selected!...", text(home, R.id.showSelectedLocation));
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    /**
     * A fresh customer opens the social zone; covers the offer slider, a like reaching the server,
     * hidden map and menu on a post without them, the map intent, opening a table, and filtering
     * by seller and by search text.
     */
    @Test
    public void socialZoneFeedOffersLikesFiltersAndOpensMapAndMenu() throws Exception {
        // A newly registered customer has no likes yet, so the server's liked list for post 3 can
        // only hold the like made below.
        String userId = registerCustomer();
        HomeActivity home = customerHome(userId, null);
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registering a maps activity with a geo filter gives the map click an activity to resolve
        // to, and the intent is expected to name that package.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(maps, geo);
        home.findViewById(R.id.navigationSocialZone).performClick();
        assertEquals(ALL_POSTS, rows(home, R.id.postDescription, 4));

        // The slider's first child is its ViewPager; two children mean both offer pages are built.
        ViewPager slides = (ViewPager) ((SliderLayout) home.findViewById(R.id.slider)).getChildAt(0);
        // frame() always returns true, so it only idles the looper before each look at the child
        // count.
        assertTrue(TestSupport.waitFor(() -> frame() && slides.getChildCount() == 2));
        slides.getChildAt(0).performClick(); // the newest offer comes first
        assertOfferPopup("Spice Route Kottayam", "No delivery charge on orders above Rs. 500.");

        row(home, 1).findViewById(R.id.likeImgLayout).performClick(); // the biriyani festival, no likes yet
        assertTrue(liked(home, 1));
        assertEquals("1", ((TextView) row(home, 1).findViewById(R.id.likedCount)).getText().toString());
        // The like of row 1's post, id 3, reaches the server for this user.
        assertTrue(TestSupport.waitFor(() -> "[\"3\"]".equals(likedOnServer(userId, "3"))));
        // the biriyani post has neither coordinates nor a table
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.mapImg).getVisibility());
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.viewMenuLayout).getVisibility());

        row(home, 0).findViewById(R.id.mapImg).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        // The map click may start other intents first; the loop skips ahead to the first
        // ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(map.getAction())) {
            map = shadowOf(home).getNextStartedActivity();
        }
        // The URI carries the post's coordinates, zoom 8 and the seller name with its city, with
        // spaces encoded as %20.
        assertEquals("geo:9.9312,76.2673?z=8&q=Thanima%20Kitchen%20Kochi", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
        row(home, 0).findViewById(R.id.viewMenuLayout).performClick();
        // THANIMA is the table id that row 0's post passes on to TableOrderActivity.
        assertEquals("THANIMA", TestSupport.started(home, TableOrderActivity.class).getStringExtra("tableUID"));

        // Tapping a seller's name filters the feed to that seller and puts "name city" into the
        // toolbar search view.
        row(home, 2).findViewById(R.id.hotelName).performClick();
        assertEquals(Arrays.asList("Plum cake is back at Cafe Backwaters."), rows(home, R.id.postDescription, 1));
        SearchView search = (SearchView) searchItem(home).getActionView();
        assertEquals("Cafe Backwaters Kochi", search.getQuery().toString());
        // Submitting the query runs the same filter a typed search would.
        search.setQuery("biriyani", true);
        assertEquals(Arrays.asList("Friday biriyani festival."), rows(home, R.id.postDescription, 1));
        search.setQuery("pizza", true);
        // A term that no post matches shows the empty-data layout in place of rows.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.emptyDataLayout).isShown()
                && "No Data Available...".equals(text(home, R.id.emptyDataText))));
        searchItem(home).collapseActionView();
        // Collapsing the search view brings back all four posts.
        assertEquals(ALL_POSTS, rows(home, R.id.postDescription, 4));
    }

    @Test
    public void likedMarksComeFromTheServerAndALikeCountsOnce() throws Exception {
        HomeActivity home = customerHome("1", null);
        home.findViewById(R.id.navigationSocialZone).performClick();
        // Called only to wait until all four rows are bound.
        rows(home, R.id.postDescription, 4);
        assertTrue(TestSupport.waitFor(() -> liked(home, 2))); // customer 1 liked the plum cake post only
        assertFalse(liked(home, 0) || liked(home, 1) || liked(home, 3));

        row(home, 2).findViewById(R.id.likeImgLayout).performClick();
        TestSupport.settle(300);
        assertEquals("1", ((TextView) row(home, 2).findViewById(R.id.likedCount)).getText().toString());
        assertEquals("[\"2\"]", likedOnServer("1", "1", "2", "3", "4"));
    }

    @Test
    public void socialZoneTakesErrorRepliesAsFailures() throws Exception {
        HomeActivity home = customerHome("1", null);
        BackendServer.FAILING_PATHS.addAll(Arrays.asList("Posts/GetAllOfferForMob", "Posts/GetLikedPostForMob"));
        try {
            home.findViewById(R.id.navigationSocialZone).performClick();
            assertEquals(ALL_POSTS, rows(home, R.id.postDescription, 4));
            TestSupport.settle(300);
            assertEquals(View.GONE, home.findViewById(R.id.slider_spin_kit).getVisibility());

            BackendServer.FAILING_PATHS.add("Posts/GetAllPostForMob");
            pullToRefresh(home.findViewById(R.id.swipeContainer));
            assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.emptyDataLayout).isShown()
                    && "No Data Available...".equals(text(home, R.id.emptyDataText))));
            assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeContainer)).isRefreshing());
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    /** Two pages, laid out frame by frame: every post shows once; after a pull to refresh the end asks again. */
    @Test
    public void scrollingToTheEndAsksForTheNextPageAndRepeatsNothing() throws Exception {
        // This backend serves 24 posts over two pages, the last four being ALL_POSTS.
        TestSupport.startBackendWithMoreThanAPage();
        HomeActivity home = customerHome("1", null);
        home.findViewById(R.id.navigationSocialZone).performClick();
        // Reading 24 rows scrolls to the end, which is what loads the second page.
        List<String> posts = rows(home, R.id.postDescription, 24);
        // A set of the texts has 24 entries only if no post appears twice.
        assertEquals(24, new HashSet<>(posts).size());
        assertEquals(ALL_POSTS, posts.subList(20, 24));
        TestSupport.settle(300);
        frame();
        assertNull(list(home).findViewById(R.id.shimmer_view_container)); // no loading row is left
        assertEquals(24, list(home).getAdapter().getItemCount());

        // Scrolls back to the top before the refresh.
        row(home, 0);
        pullToRefresh(home.findViewById(R.id.swipeContainer));
        // After the refresh the list holds the first page of 20 again; reading 24 rows then shows
        // the end asks for the second page once more.
        assertTrue(TestSupport.waitFor(() -> frame() && list(home).getAdapter().getItemCount() == 20));
        assertEquals(posts, rows(home, R.id.postDescription, 24));
    }

    /** Sellers past one page: the end of the grid loads the rest, and after a pull to refresh it does again. */
    @Test
    public void searchSellersPagesAgainAfterARefresh() throws Exception {
        TestSupport.startBackendWithMoreThanAPage();
        HomeActivity home = customerHome("1", null);
        home.findViewById(R.id.layout3).performClick();
        // The first page holds 20 sellers; scrolling to row 19 reaches the end and brings the last
        // 5.
        assertTrue(TestSupport.waitFor(() -> list(home) != null && list(home).getAdapter().getItemCount() == 20));
        row(home, 19);
        assertTrue(TestSupport.waitFor(() -> list(home).getAdapter().getItemCount() == 25));

        row(home, 0);
        pullToRefresh(home.findViewById(R.id.swipeContainer));
        assertTrue(TestSupport.waitFor(() -> list(home).getAdapter().getItemCount() == 20));
        // Reading 25 rows walks to the end again after the refresh; the last seller is Thanima
        // Kitchen.
        assertEquals("Thanima Kitchen", rows(home, R.id.sellerName, 25).get(24));

        row(home, 0).performClick(); // the first seller is picked; its view, reused further down, is not
        // Rows 1 to 24 include recycled views, so each must come back unselected.
        for (int i = 1; i < 25; i++) {
            assertFalse(row(home, i).isSelected());
        }
    }

    @Test
    public void notificationLaunchOpensTheSocialZoneWithTheOffer() {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("isFromNotification", true).putExtra("title", "Weekend special")
                .putExtra("imageUrl", "https://www.menu-server.example/offers/9.jpg")
                .putExtra("description", "Free payasam with every meal this weekend.")
                .putExtra("shortDescription", "Free payasam");
        HomeActivity home = customerHome("1", launch);
        assertOfferPopup("Weekend special", "Free payasam with every meal this weekend.");
        assertEquals(ALL_POSTS, rows(home, R.id.postDescription, 4));
    }

    /**
     * The login is stored on the activity before setup runs onCreate, so its session check sees a
     * logged-in customer; a null launch starts the activity without extras.
     */
    private HomeActivity customerHome(String userId, Intent launch) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch);
        TestSupport.loggedInAs(controller.get(), userId, "user" + userId, "Customer");
        HomeActivity home = controller.setup().get();
        TestSupport.settle(200);
        return home;
    }

    private static String registerCustomer() throws Exception {
        // The mobile number is 7 followed by nine digits taken from the clock, so repeated runs
        // are unlikely to reuse a user; logging in afterwards returns the new id.
        String mobile = "7" + String.format("%09d", System.nanoTime() % 1000000000L);
        TestSupport.call("Login/Register", new JSONObject().put("appType", "Thanima").put("customerName", "Feed Tester")
                .put("mobile", mobile).put("userName", mobile).put("password", "1234").put("userType", "C"));
        return TestSupport.call("Login/UserOtherLoginCheck", new JSONObject().put("userName", mobile).put("password", "1234")
                .put("userType", "C")).getJSONArray("oList").getJSONObject(0).getString("id");
    }

    /**
     * Returns the server's postList as JSON text for the given user and posts; checked exceptions
     * are wrapped so it can be called inside a lambda condition.
     */
    private static String likedOnServer(String userId, String... postIds) {
        try {
            return TestSupport.call("Posts/GetLikedPostForMob", new JSONObject().put("userId", userId)
                    .put("postIds", new JSONArray(Arrays.asList(postIds)))).getJSONArray("postList").toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the next frame lay the screen out. */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Returns true so it can be joined into a waitFor condition with &&.
        return true;
    }

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.list);
    }

    /** Scrolls through the list as a user does until it shows the expected number of rows; their texts. */
    private static List<String> rows(HomeActivity home, int textId, int expected) {
        // The wait's result is ignored; callers compare the returned texts, so a timeout shows up
        // as a mismatch.
        TestSupport.waitFor(() -> list(home) != null && seen(list(home), textId).size() == expected);
        return seen(list(home), textId);
    }

    private static List<String> seen(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Every adapter position is visited through row, which scrolls to it; positions with no
        // bound holder or no view with textId are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row != null && row.findViewById(textId) != null) {
                texts.add(((TextView) row.findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    private static View row(HomeActivity home, int position) {
        return row(list(home), position);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling one frame lets the layout bind a holder for the position; null is
        // returned when none is bound.
        list.scrollToPosition(position);
        frame();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static boolean liked(HomeActivity home, int position) {
        ImageView like = row(home, position).findViewById(R.id.likeImg);
        // Liked is judged by the resource the like image was created from, the green thumb.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_thumb_up_green;
    }

    private static android.view.MenuItem searchItem(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    }

    private static PopupWindow latestPopup() {
        // The popup window most recently created in the application, whether showing or not.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertOfferPopup(String title, String description) {
        assertTrue(TestSupport.waitFor(() -> latestPopup() != null && latestPopup().isShowing()));
        View popup = latestPopup().getContentView();
        assertEquals(title, ((TextView) popup.findViewById(R.id.displayTitle)).getText().toString());
        assertEquals(description, ((TextView) popup.findViewById(R.id.displayDescription)).getText().toString());
        // The cancel button must hide the popup.
        popup.findViewById(R.id.cancelOfferButton).performClick();
        assertFalse(latestPopup().isShowing());
    }

    /** A pull on the list ends in its refresh listener; the gesture itself is left out. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is the layout's private refresh listener; it is called directly after
        // setRefreshing(true), the state a real pull leaves behind.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String text(Activity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
