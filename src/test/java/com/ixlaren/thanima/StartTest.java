/*
 * Checks the first launch: with no session stored, HomeActivity starts the login screen, and the
 * test checks that its user name, password and login views are shown. It then draws that screen
 * with native graphics into target/start.png.
 */
package com.ixlaren.thanima;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start (README): the launcher opens and sends a new user to the login screen, saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void newUserLandsOnLoginScreen() throws Exception {
        TestSupport.startBackend();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = TestSupport.started(home, CustomerLoginActivity.class);
        assertNotNull(next);

        CustomerLoginActivity login = Robolectric.buildActivity(CustomerLoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
        assertTrue(login.findViewById(R.id.login).isShown());
        writePng(login, new File("target/start.png"));
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view tree is measured and laid out at a fixed 1080 by 1920 so the drawing has that
        // size whatever the window reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws. PNG is lossless,
        // so the quality of 100 does not change the output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
