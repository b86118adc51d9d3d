/*
 * Drives the customer profile screen in HomeActivity against the test backend and checks three
 * things: what the screen shows, which toast each action raises, and what the server holds
 * afterwards. Each test starts from setUp, which registers a fresh customer under a new mobile,
 * logs in as that customer, opens the profile and waits until the mobile appears. The password and
 * mobile popups are reached through the latest PopupWindow, their fields are filled by id, and
 * each action's outcome is read from the toast that follows its click. The failure tests add
 * endpoints to BackendServer.FAILING_PATHS and clear them in finally, so the next test sees a
 * working server.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

/** The customer's profile, password, details and mobile, each on an account registered here. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The mobile is also the account's user name, so logins and the "username as password" refusal
     * both use it.
     */
    private String mobile;
    /**
     * The id is taken from the server's login reply and used both as the session user and to read
     * the profile straight from the server.
     */
    private String userId;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // A fresh mobile per test keeps registration from hitting a taken number and keeps each
        // test's changes off other tests' accounts.
        mobile = newMobile();
        TestSupport.call("Login/Register", new JSONObject().put("appType", "Thanima").put("customerName", "Mini Joseph")
                .put("mobile", mobile).put("email", "mini@mail.example").put("userName", mobile).put("password", "1234")
                .put("userType", "C"));
        // This login runs on the server only to learn the new customer's id, which is the first
        // entry of oList.
        userId = TestSupport.call("Login/UserOtherLoginCheck", login(mobile, "1234"))
                .getJSONArray("oList").getJSONObject(0).getString("id");

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        // The session must be stored before setup runs the lifecycle, because without one
        // HomeActivity sends the user to the login screen, as StartTest shows.
        TestSupport.loggedInAs(controller.get(), userId, mobile, "Customer");
        home = controller.setup().get();
        TestSupport.settle(200);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigationProfile, 0);
        // The null check is needed because the profile views exist only once the profile is shown;
        // a matching mobile means the server's data has arrived.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.customerMobile) != null && mobile.equals(text(R.id.customerMobile))));
    }

    @Test
    public void profileLoadsAndChangesThePassword() throws Exception {
        assertEquals("Mini Joseph", text(R.id.customerName));
        assertEquals("mini@mail.example", text(R.id.customerEmail));

        open(R.id.changePassword);
        assertEquals("Password Updated...", changePassword("1234", "5678", "5678"));
        // A successful change closes the popup.
        assertFalse(latestPopup().isShowing());
        // The server now accepts only the new password.
        assertTrue(canLogIn(mobile, "5678"));
        assertFalse(canLogIn(mobile, "1234"));
    }

    @Test
    public void passwordChangeChecksEachFieldBeforeAskingTheServer() throws Exception {
        open(R.id.changePassword);
        // Each case breaks exactly one rule. "4321" is a wrong current password, and the last case
        // uses the mobile, which is the user name.
        assertEquals("Please provide new password...", changePassword("1234", "", "5678"));
        assertEquals("Please provide retype password...", changePassword("1234", "5678", ""));
        assertEquals("Please provide current password...", changePassword("", "5678", "5678"));
        assertEquals("New Passwords does not match...", changePassword("1234", "5678", "8765"));
        assertEquals("Current Passwords does not match...", changePassword("4321", "5678", "5678"));
        assertEquals("Not possible to set Username as Password...", changePassword("1234", mobile, mobile));
        // After all these refusals the popup is still open and the old password still works.
        assertTrue(latestPopup().isShowing());
        assertTrue(canLogIn(mobile, "1234"));
    }

    @Test
    public void profileUpdateSavesTheDetailsAndChangesTheMobileAfterItsOtp() throws Exception {
        openUpdate();
        assertEquals("Details Updated...", saveDetails("Mini Thomas", "mini.thomas@mail.example", "4 Church Road, Kottayam"));
        // The name is refreshed only after the server replies, so the test waits for it.
        assertTrue(TestSupport.waitFor(() -> "Mini Thomas".equals(text(R.id.customerName))));
        assertEquals("4 Church Road, Kottayam", text(R.id.customerAddress));

        openUpdate();
        View popup = open(R.id.changeUsername);
        String newMobile = newMobile();
        fill(popup, R.id.currentUsername, newMobile);
        // A successful send reveals the OTP field, so the OTP can be read from this same popup.
        assertEquals("Your will get a SMS shortly...", toastAfterClick(popup.findViewById(R.id.usernameCheckButton)));
        fill(popup, R.id.currentOTP, smsOtp(popup));
        assertEquals("Your Mobile has Changed...", toastAfterClick(popup.findViewById(R.id.usernameChangeButton)));

        JSONObject saved = profileOnServer();
        assertEquals("mini.thomas@mail.example", saved.getString("email"));
        assertEquals("4 Church Road, Kottayam", saved.getString("cusAddress"));
        assertEquals(newMobile, saved.getString("mobile"));
        // The new mobile logs in with the unchanged password.
        assertTrue(canLogIn(newMobile, "1234"));
    }

    @Test
    public void profileUpdateRefusesAnEmptyNameOrEmail() throws Exception {
        openUpdate();
        // A name of a single space is refused as empty.
        assertEquals("Please enter Name...", saveDetails(" ", "mini.thomas@mail.example", ""));
        assertEquals("Please enter Email...", saveDetails("Mini Thomas", "", ""));
        // Neither refusal reached the saved profile.
        assertEquals("Mini Joseph", profileOnServer().getString("customerName"));
    }

    @Test
    public void mobileChangeRefusesATakenNumberAndAWrongOrMissingOtp() throws Exception {
        openUpdate();
        View popup = open(R.id.changeUsername);
        View send = popup.findViewById(R.id.usernameCheckButton);
        assertEquals("Please provide new Mobile...", toastAfterClick(send));
        fill(popup, R.id.currentUsername, "9876543210");
        // 9876543210 is the account other tests log in with, so it is already taken.
        assertEquals("This Mobile is already Registered...", toastAfterClick(send));
        // A refused number leaves the OTP field hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.currentOTP).getVisibility());

        fill(popup, R.id.currentUsername, newMobile());
        toastAfterClick(send);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.currentOTP).getVisibility());
        View change = popup.findViewById(R.id.usernameChangeButton);
        assertEquals("Please provide OTP...", toastAfterClick(change));
        // This picks a value that differs from the real OTP: if the real one is "1000", it sends
        // "1001"; otherwise it sends "1000".
        String wrong = smsOtp(popup).equals("1000") ? "1001" : "1000";
        fill(popup, R.id.currentOTP, wrong);
        assertEquals("Please enter a valid OTP...", toastAfterClick(change));
        assertEquals(mobile, profileOnServer().getString("mobile"));
    }

    @Test
    public void profileAndPasswordErrorRepliesEndAsFailures() throws Exception {
        // Selecting the profile again starts a new load, which now fails.
        BackendServer.FAILING_PATHS.add("Customer/GetProfileDataByCustomerId");
        BackendServer.FAILING_PATHS.add("Customer/UpdateCustomerPassword");
        try {
            int before = ShadowToast.shownToastCount();
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.navigationProfile, 0);
            assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before));
            assertEquals("No details found...", ShadowToast.getTextOfLatestToast());
            // The failed load leaves no progress dialog showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            BackendServer.FAILING_PATHS.remove("Customer/GetProfileDataByCustomerId");
            open(R.id.changePassword);
            // With no profile loaded, the password click reloads the profile instead of changing
            // the password.
            assertEquals("Trying to reload data...", changePassword("1234", "5678", "5678"));
            assertTrue(TestSupport.waitFor(() -> mobile.equals(text(R.id.customerMobile))));
            // Now only the password update fails.
            assertEquals("Details not Updated...", changePassword("1234", "5678", "5678"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(canLogIn(mobile, "1234"));
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    @Test
    public void profileUpdateAndMobileChangeErrorRepliesEndAsFailures() throws Exception {
        BackendServer.FAILING_PATHS.add("Customer/SaveCustomerProfile");
        BackendServer.FAILING_PATHS.add("Customer/CheckCustomerMobile");
        try {
            openUpdate();
            assertEquals("Details not Updated...", saveDetails("Mini Thomas", "mini.thomas@mail.example", ""));
            View popup = open(R.id.changeUsername);
            View send = popup.findViewById(R.id.usernameCheckButton);
            fill(popup, R.id.currentUsername, newMobile());
            // When the mobile check fails, the toast reports a network failure.
            assertEquals("Network connection failed...", toastAfterClick(send));

            BackendServer.FAILING_PATHS.remove("Customer/CheckCustomerMobile");
            // This time the check passes and only the OTP step fails, so the OTP field stays
            // hidden.
            BackendServer.FAILING_PATHS.add("Customer/CheckCustomerMobileOTPSent");
            assertEquals("Error occurred...", toastAfterClick(send));
            assertEquals(View.GONE, popup.findViewById(R.id.currentOTP).getVisibility());

            // Only the final change is set to fail, so the send succeeds and yields a real OTP.
            BackendServer.FAILING_PATHS.clear();
            BackendServer.FAILING_PATHS.add("Customer/CustomerMobileChange");
            toastAfterClick(send);
            fill(popup, R.id.currentOTP, smsOtp(popup));
            assertEquals("Error occurred...", toastAfterClick(popup.findViewById(R.id.usernameChangeButton)));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            JSONObject saved = profileOnServer();
            assertEquals("Mini Joseph", saved.getString("customerName"));
            assertEquals(mobile, saved.getString("mobile"));
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    /**
     * The click must open a popup; the content of the newest popup is returned.
     */
    private View open(int buttonId) {
        home.findViewById(buttonId).performClick();
        return latestPopup().getContentView();
    }

    private void openUpdate() {
        home.findViewById(R.id.updateProfile).performClick();
        // The edit form is ready once its changeUsername button exists.
        assertTrue(TestSupport.waitFor(() -> home.findViewById(R.id.changeUsername) != null));
    }

    private String saveDetails(String name, String email, String address) {
        // The edit fields live in the activity content, and the same updateProfile button saves
        // them.
        fill(home.findViewById(android.R.id.content), R.id.customerName, name, R.id.customerEmail, email, R.id.customerAddress, address);
        return toastAfterClick(home.findViewById(R.id.updateProfile));
    }

    private static String changePassword(String current, String next, String retype) {
        // Works on whichever popup is open, so open(R.id.changePassword) must come first.
        View popup = latestPopup().getContentView();
        fill(popup, R.id.currentPassword, current, R.id.newPassword, next, R.id.retypeNewPassword, retype);
        return toastAfterClick(popup.findViewById(R.id.passwordChangeButton));
    }

    /** Clicks and returns the toast that the click (or the server's reply to it) shows. */
    private static String toastAfterClick(View button) {
        int before = ShadowToast.shownToastCount();
        button.performClick();
        // If no new toast appears, waitFor gives false and the assert fails.
        assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > before));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void fill(View parent, Object... idsAndTexts) {
        // Arguments alternate an Integer id and its String text; an odd count makes the last read
        // go past the end of the array.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) parent.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The OTP the SMS brings: the one this popup generated and sent to the server with the new mobile. */
    private static String smsOtp(View popup) throws Exception {
        View change = popup.findViewById(R.id.usernameChangeButton);
        // The change button's listener holds the OTP the popup made when it sent the mobile, kept
        // as the captured local strSystemOTP, read here by reflection.
        Object listener = shadowOf(change).getOnClickListener();
        Field otp = listener.getClass().getDeclaredField("val$strSystemOTP");
        otp.setAccessible(true);
        return (String) otp.get(listener);
    }

    private JSONObject profileOnServer() throws Exception {
        // The server's own record, read from the first entry of customerList.
        return TestSupport.call("Customer/GetProfileDataByCustomerId", new JSONObject().put("userId", userId))
                .getJSONArray("customerList").getJSONObject(0);
    }

    private static boolean canLogIn(String userName, String password) throws Exception {
        // The server reports success as the string "true".
        return "true".equals(TestSupport.call("Login/UserOtherLoginCheck", login(userName, password)).getString("success"));
    }

    private static JSONObject login(String userName, String password) throws Exception {
        return new JSONObject().put("userName", userName).put("password", password).put("userType", "C");
    }

    private static String newMobile() {
        // A nanoTime remainder of 12345 gives "8000012345": ten characters for any non-negative
        // remainder.
        return "8" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
