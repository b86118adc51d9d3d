/*
 * Registers customers through the real screens against the test backend: from the login screen to
 * RegisterActivity, then back to the login screen after success. Robolectric does not launch
 * activities by itself, so each next screen is built from the intent the previous one recorded.
 * The refusal test checks an empty field and an already registered mobile.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaren.thanima.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new customer registers from the login screen and is logged in; and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void newCustomerRegistersAndIsLoggedIn() {
        // A "7" plus nine digits taken from nanoTime gives a mobile unused by earlier runs.
        String mobile = "7" + String.format("%09d", System.nanoTime() % 1000000000L);
        RegisterActivity register = openRegisterScreen();
        fillIn(register, "Rahul Nair", mobile, "rahul@mail.example", "pass77");
        register.findViewById(R.id.registerButton).performClick();

        // Registration goes through the server, so the started login screen is awaited rather than
        // read at once.
        Intent loginScreen = TestSupport.awaitStarted(register, CustomerLoginActivity.class);
        assertNotNull(loginScreen);
        assertEquals("Registration Successful...", ShadowToast.getTextOfLatestToast());
        assertTrue(loginScreen.getBooleanExtra("isFromRegistrationScreen", false));

        // the login screen logs in with the new account by itself
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class, loginScreen).setup().get();
        assertNotNull(TestSupport.awaitStarted(login, HomeActivity.class));
        // The session stores the mobile as the user name.
        assertEquals(mobile, new SessionManager(login).getUserDetails().get("userName"));
        assertEquals("Customer", new SessionManager(login).getUserDetails().get("userType"));
    }

    @Test
    public void emptyFieldOrTakenMobileIsRefused() {
        RegisterActivity register = openRegisterScreen();
        fillIn(register, "Rahul Nair", "9123456780", "", "pass77");
        register.findViewById(R.id.registerButton).performClick();
        // The empty email is caught on the screen, so the message is read straight away.
        assertEquals("Please fill all the fields...", errorMessage(register));

        fillIn(register, "Someone Else", "9876543210", "else@mail.example", "pass77");
        register.findViewById(R.id.registerButton).performClick();
        // The taken-mobile message comes from the server's reply, so the test waits for it.
        assertTrue(TestSupport.waitFor(() -> "This Mobile is already Registered...".equals(errorMessage(register))));
        // A refused registration never opens the login screen.
        assertNull(TestSupport.started(register, CustomerLoginActivity.class));
    }

    private static RegisterActivity openRegisterScreen() {
        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class).setup().get();
        // The register link only records an intent; the screen is then built from that intent.
        login.findViewById(R.id.register).performClick();
        Intent intent = TestSupport.started(login, RegisterActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void fillIn(Activity register, String name, String mobile, String email, String password) {
        ((EditText) register.findViewById(R.id.registerName)).setText(name);
        ((EditText) register.findViewById(R.id.registerMobile)).setText(mobile);
        ((EditText) register.findViewById(R.id.registerEmail)).setText(email);
        ((EditText) register.findViewById(R.id.registerPassword)).setText(password);
    }

    private static String errorMessage(Activity register) {
        return ((TextView) register.findViewById(R.id.registerErrorMsg)).getText().toString();
    }
}
