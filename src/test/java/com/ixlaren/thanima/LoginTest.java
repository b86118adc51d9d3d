/*
 * Exercises both login screens against the local backend. The customer screen logs in and opens
 * home. The seller screen is reached through changeLoginType and its home shows the seller tabs.
 * Forgot password stores a new four-digit password, and empty fields, a wrong password or the
 * wrong user type are refused. The results are checked on three levels: the activities each screen
 * starts, the session SessionManager stores, and data read back from the server through
 * TestSupport.call.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlaren.thanima.session.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Customer and seller login, the forgotten password, and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Runs before every test, so logins and direct server calls have the backend to reach.
        TestSupport.startBackend();
    }

    @Test
    public void customerLogsInAndHomeOpens() {
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        TestSupport.logIn(login, "9876543210", "1234");

        // On success, the login screen starts home and finishes itself, so back does not return to
        // it.
        assertNotNull(TestSupport.awaitStarted(login, HomeActivity.class));
        assertTrue(login.isFinishing());
        // The session now holds the customer's server id "1" and type "Customer".
        HashMap<String, String> user = new SessionManager(login).getUserDetails();
        assertEquals("1", user.get("userId"));
        assertEquals("Customer", user.get("userType"));
    }

    @Test
    public void sellerLogsInThroughChangeLoginTypeAndSeesSellerTabs() {
        CustomerLoginActivity customerLogin = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        customerLogin.findViewById(R.id.changeLoginType).performClick();
        // The intent the click started is reused to build the seller screen, as the app would open
        // it.
        Intent sellerScreen = TestSupport.started(customerLogin, HotelLoginActivity.class);
        assertNotNull(sellerScreen);

        HotelLoginActivity login = Robolectric.buildActivity(HotelLoginActivity.class, sellerScreen).setup().get();
        TestSupport.logIn(login, "seller", "1234");
        Intent home = TestSupport.awaitStarted(login, HomeActivity.class);
        assertNotNull(home);
        assertEquals("Seller", new SessionManager(login).getUserDetails().get("userType"));

        // Home is built from the intent the seller login started. It shows the three seller tabs
        // and hides the social zone.
        HomeActivity sellerHome = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, sellerHome.findViewById(R.id.navigationOrderHome).getVisibility());
        assertEquals(View.VISIBLE, sellerHome.findViewById(R.id.navigationList).getVisibility());
        assertEquals(View.VISIBLE, sellerHome.findViewById(R.id.navigationSettings).getVisibility());
        assertEquals(View.GONE, sellerHome.findViewById(R.id.navigationSocialZone).getVisibility());
    }

    @Test
    public void forgotPasswordStoresANewFourDigitPassword() throws Exception {
        // A fresh 10-digit mobile each run: "8" plus nanoTime mod 10^9, zero-padded to nine
        // digits. For example, a remainder of 1234 gives 8000001234, so Login/Register does not
        // collide with an earlier run's account.
        String mobile = "8" + String.format("%09d", System.nanoTime() % 1000000000L);
        JSONObject account = new JSONObject().put("appType", "Thanima").put("customerName", "Forgetful")
                .put("mobile", mobile).put("email", "f@mail.example").put("userName", mobile)
                .put("password", "oldpass").put("userType", "C");
        assertEquals("true", TestSupport.call("Login/Register", account).getString("success"));
        // The new account's id, used below to read its stored password from the profile.
        String id = TestSupport.call("Login/UserOtherLoginCheck", account).getJSONArray("oList").getJSONObject(0).getString("id");

        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        PopupWindow popup = openForgotPassword(login);
        ((EditText) popup.getContentView().findViewById(R.id.forgetMobileNo)).setText(mobile);
        popup.getContentView().findViewById(R.id.passwordRestButton).performClick();

        // The popup closes only once the reset request has succeeded.
        assertTrue(TestSupport.waitFor(() -> !popup.isShowing()));
        assertEquals("You will get an 4 digit OTP through SMS shortly...",
                ((TextView) login.findViewById(R.id.loginErrorMsg)).getText().toString());
        // The password read back must now be exactly four digits, replacing "oldpass". The assert
        // message shows the stored value when it fails.
        String stored = TestSupport.call("Customer/GetProfileDataByCustomerId", new JSONObject().put("userId", id))
                .getJSONArray("customerList").getJSONObject(0).getString("password");
        assertTrue(stored, stored.matches("\\d{4}"));
    }

    @Test
    public void emptyFieldsAreRefused() {
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        // An empty mobile number with a password must be refused with the visible fill-all-fields
        // message.
        TestSupport.logIn(login, "", "1234");
        assertTrue(TestSupport.waitFor(() -> "Please fill all the fields...".equals(errorMessage(login))));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginErrorMsg).getVisibility());

        PopupWindow popup = openForgotPassword(login);
        // With no mobile number entered, the reset is refused by toast and the popup stays open.
        popup.getContentView().findViewById(R.id.passwordRestButton).performClick();
        assertEquals("Please enter your Mobile number...", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
    }

    @Test
    public void wrongPasswordOrWrongUserTypeFails() {
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        TestSupport.logIn(login, "9876543210", "9999");
        assertTrue(TestSupport.waitFor(() -> "Login Failed...".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Login Failed...", errorMessage(login));

        // the seller's right password on the customer screen: the server checks the user type
        ShadowToast.reset();
        TestSupport.logIn(login, "seller", "1234");
        assertTrue(TestSupport.waitFor(() -> "Login Failed...".equals(ShadowToast.getTextOfLatestToast())));
        // The seller's valid credentials on the customer screen neither open home nor leave a
        // session.
        assertNull(TestSupport.started(login, HomeActivity.class));
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    private static PopupWindow openForgotPassword(Activity login) {
        login.findViewById(R.id.forgetPassword).performClick();
        // Gives the popup time to show before it is taken from the application's shadow.
        TestSupport.settle(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String errorMessage(Activity login) {
        return ((TextView) login.findViewById(R.id.loginErrorMsg)).getText().toString();
    }
}
