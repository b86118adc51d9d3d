package com.ixlaren.thanima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * OrderDetailsActivity: the order's header, lines and totals; the seller's status
 * change; the customer's feedback on a completed order; the customer's payment through the UPI app.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    private static final String CUSTOMER = "Customer";
    private static final String SELLER = "Seller";

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** The customer sees outlet, order number, table, status, each line and the totals. */
    @Test
    public void customerSeesHeaderLinesAndTotals() throws Exception {
        String orderNo = placeOrder();
        OrderDetailsActivity details = open(orderNo, CUSTOMER);

        assertEquals("Thanima Kitchen", text(details, R.id.displayHotelName));
        assertEquals("DI-" + orderNo, text(details, R.id.displayOrderNo));
        assertEquals("Table 1", text(details, R.id.displayTableNumber));
        assertEquals("Waiting For Approval", text(details, R.id.displayOrderStatus));
        View line = lineRow(details, 1);
        assertEquals("Appam with Stew", ((TextView) line.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.quantity)).getText().toString());
        assertEquals(" ₹ 180.00", ((TextView) line.findViewById(R.id.amount)).getText().toString());
        assertEquals("2 Items", text(details, R.id.totalCount));
        assertEquals(" ₹ 346.50", text(details, R.id.totalAmount));
    }

    /** The seller picks a new status and updates it; the server holds it and the header shows it. */
    @Test
    public void sellerChangesTheStatus() throws Exception {
        String orderNo = placeOrder();
        OrderDetailsActivity details = open(orderNo, SELLER);

        ((Spinner) details.findViewById(R.id.statusSpinner)).setSelection(1);
        TestSupport.settle(100);
        details.findViewById(R.id.submitStatusButton).performClick();

        assertTrue(TestSupport.waitFor(() -> "Out For Delivery".equals(text(details, R.id.displayOrderStatus))));
        assertEquals("Out For Delivery", header(orderNo).getString("status"));
    }

    /**
     * Thumbs up on a line, four stars and a comment on completed order 1001 reach the
     * server; the four chosen stars are drawn in the filled colour and the fifth in the empty one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerGivesFeedbackOnACompletedOrder() throws Exception {
        OrderDetailsActivity details = open("1001", CUSTOMER);
        View popup = openFeedback(details);

        feedbackRow(popup, 0).findViewById(R.id.thumpUpButton).performClick();
        assertEquals(Arrays.asList(0xFFFFEB3B, 0xFFFFEB3B, 0xFFFFEB3B, 0xFFFFEB3B, 0xFFABABAB),
                tapFourthStar(popup.findViewById(R.id.ratingBar)));
        ((EditText) popup.findViewById(R.id.customerFeedbackText)).setText("Lovely meals");
        popup.findViewById(R.id.sendFeedbackButton).performClick();

        assertTrue(TestSupport.waitFor(() -> "Feedback Submitted...".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject order = header("1001");
        assertEquals(1, order.getInt("isReviewed"));
        assertEquals(4, order.getInt("rating"));
        assertEquals("Lovely meals", order.getString("customerFeedBack"));
        JSONObject line = lines("1001").getJSONObject(0);
        assertEquals(1, line.getInt("isReviewed"));
        assertEquals(1, line.getInt("rating"));
        assertTrue(TestSupport.waitFor(() -> !details.findViewById(R.id.customerActionLayout).isShown()));
    }

    /** The feedback needs one thumb, star or comment: none is refused; a lone thumbs down is enough. */
    @Test
    public void feedbackNeedsAtLeastOneReview() throws Exception {
        String orderNo = placeOrder();
        setStatus(orderNo, "Order Completed");
        OrderDetailsActivity details = open(orderNo, CUSTOMER);
        View popup = openFeedback(details);

        popup.findViewById(R.id.sendFeedbackButton).performClick();
        assertEquals("Please provide at least one Review...", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(200);
        assertEquals(0, header(orderNo).getInt("isReviewed"));

        feedbackRow(popup, 1).findViewById(R.id.thumpDownButton).performClick();
        popup.findViewById(R.id.sendFeedbackButton).performClick();
        assertTrue(TestSupport.waitFor(() -> "Feedback Submitted...".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject line = lines(orderNo).getJSONObject(1);
        assertEquals(1, line.getInt("isReviewed"));
        assertEquals(0, line.getInt("rating"));
        assertEquals(0, lines(orderNo).getJSONObject(0).getInt("isReviewed"));
    }

    /** Paying order 1002 opens the UPI app for the outlet's pay id; its success is saved. */
    @Test
    public void customerPaysThroughTheUpiApp() throws Exception {
        OrderDetailsActivity details = open("1002", CUSTOMER);
        assertTrue(details.findViewById(R.id.paymentActionButton).isShown());
        Intent upi = pay(details);
        assertEquals(Intent.ACTION_VIEW, upi.getAction());
        assertEquals("com.google.android.apps.nbu.paisa.user", upi.getPackage());
        assertEquals("thanimakitchen@upi", upi.getData().getQueryParameter("pa"));
        assertEquals("84.00", upi.getData().getQueryParameter("am"));

        upiResult(details, upi, Activity.RESULT_OK, "txnId=T1002&responseCode=00&Status=SUCCESS&txnRef=R1002");

        assertTrue(TestSupport.waitFor(() -> "Payment details saved...".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(details.findViewById(R.id.paymentDoneButton).isShown());
        assertFalse(details.findViewById(R.id.paymentActionButton).isShown());
        assertEquals("Success", header("1002").getString("paymentStatus"));
        assertTrue(header("1002").getString("msg").contains("R1002"));
    }

    /**
     * Reading the UPI app's answer: backing out without data is a cancel, a FAILURE status a failed
     * transaction (nothing saved); result code 11 with an ApprovalRefNo is saved under that number.
     */
    @Test
    public void upiResultIsReadForStatusAndReference() throws Exception {
        String orderNo = placeOrder();
        setStatus(orderNo, "Waiting For Payment");
        OrderDetailsActivity details = open(orderNo, CUSTOMER);
        Intent upi = pay(details);

        shadowOf(details).receiveResult(upi, Activity.RESULT_CANCELED, null);
        assertEquals("Payment cancelled by user...", ShadowToast.getTextOfLatestToast());
        upiResult(details, upi, Activity.RESULT_OK, "txnId=T2&responseCode=ZD&Status=FAILURE&txnRef=R2");
        assertEquals("Transaction failed.Please try again...", ShadowToast.getTextOfLatestToast());
        TestSupport.settle(200);
        assertEquals("Pending", header(orderNo).getString("paymentStatus"));

        upiResult(details, upi, 11, "Status=success&ApprovalRefNo=A77");
        assertTrue(TestSupport.waitFor(() -> "Payment details saved...".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(header(orderNo).getString("msg").contains("A77"));
    }

    /**
     * Which actions show: a customer gets none while the order waits for approval, feedback once it
     * is completed, the pay button while it waits for payment at an outlet with a pay id. Order
     * 1003's outlet has none, so the screen hides the pay button; the button's own check (reached
     * here by a click on the hidden button) says so. "Payment done" replaces the button once paid.
     * The seller gets the status bar and the orderer's name, never the customer's actions.
     */
    @Test
    public void actionsFollowStatusAndUserType() throws Exception {
        String orderNo = placeOrder();
        OrderDetailsActivity details = open(orderNo, CUSTOMER);
        assertEquals("", shown(details));

        setStatus(orderNo, "Order Completed");
        assertEquals("feedback ", shown(open(orderNo, CUSTOMER)));
        setStatus(orderNo, "Waiting For Payment");
        assertEquals("pay ", shown(open(orderNo, CUSTOMER)));

        OrderDetailsActivity noPayId = open("1003", CUSTOMER);
        assertEquals("", shown(noPayId));
        noPayId.findViewById(R.id.paymentActionButton).performClick();
        assertEquals("Merchant Google Pay Id not found...", ShadowToast.getTextOfLatestToast());
        TestSupport.call("Orders/UpdatePaymentStatus", new JSONObject().put("orderId", orderNo).put("transId", "R9"));
        assertEquals("paid ", shown(open(orderNo, CUSTOMER)));

        setStatus(orderNo, "Order Completed");
        OrderDetailsActivity seller = open(orderNo, SELLER);
        assertEquals("status ", shown(seller));
        assertTrue(seller.findViewById(R.id.displayCustomerName).isShown());
        assertEquals(header(orderNo).getString("customerName"), text(seller, R.id.displayCustomerName));
        assertFalse(seller.findViewById(R.id.displayHotelName).isShown());
    }

    /**
     * HTTP errors end each call as a failure with its dialog gone: the details load shows the
     * empty view; a status change and a UPI payment are not saved, the pay button staying.
     */
    @Test
    public void serverErrorsEndTheLoadStatusChangeAndPaymentAsFailures() throws Exception {
        String orderNo = placeOrder();
        try {
            BackendServer.FAILING_PATHS.add("Orders/GetCustomerPreviousOrderDetails");
            OrderDetailsActivity failed = build(orderNo, CUSTOMER);
            assertTrue(TestSupport.waitFor(() -> failed.findViewById(R.id.emptyDataLayout).isShown()));
            assertEquals("No Data Available...", text(failed, R.id.emptyDataText));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            BackendServer.FAILING_PATHS.clear();

            OrderDetailsActivity seller = open(orderNo, SELLER);
            ((Spinner) seller.findViewById(R.id.statusSpinner)).setSelection(1);
            TestSupport.settle(100);
            BackendServer.FAILING_PATHS.add("Orders/SaveCustomerOrderStatus");
            seller.findViewById(R.id.submitStatusButton).performClick();
            assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            BackendServer.FAILING_PATHS.clear();
            assertEquals("Waiting For Approval", header(orderNo).getString("status"));

            setStatus(orderNo, "Waiting For Payment");
            OrderDetailsActivity details = open(orderNo, CUSTOMER);
            BackendServer.FAILING_PATHS.add("Orders/UpdatePaymentStatus");
            upiResult(details, pay(details), Activity.RESULT_OK, "Status=SUCCESS&txnRef=R5");
            assertTrue(TestSupport.waitFor(() -> "Details not saved...".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(details.findViewById(R.id.paymentActionButton).isShown());
            assertEquals("Pending", header(orderNo).getString("paymentStatus"));
        } finally {
            BackendServer.FAILING_PATHS.clear();
        }
    }

    private static OrderDetailsActivity open(String orderNo, String userType) {
        OrderDetailsActivity details = build(orderNo, userType);
        assertTrue(TestSupport.waitFor(() -> details.findViewById(R.id.displayOrderNo) != null
                && text(details, R.id.displayOrderNo).endsWith("-" + orderNo)));
        return details;
    }

    /** The details screen as the order list opens it, before its reply has come. */
    private static OrderDetailsActivity build(String orderNo, String userType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("orderNo", orderNo);
        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent);
        if (CUSTOMER.equals(userType)) {
            TestSupport.loggedInAs(controller.get(), "1", "9876543210", CUSTOMER);
        } else {
            TestSupport.loggedInAs(controller.get(), "101", "seller", SELLER);
        }
        return controller.setup().get();
    }

    /** The actions on show, in screen order. */
    private static String shown(Activity details) {
        String out = "";
        out += details.findViewById(R.id.hotelActionLayout).isShown() ? "status " : "";
        out += details.findViewById(R.id.customerActionLayout).isShown() ? "feedback " : "";
        out += details.findViewById(R.id.paymentActionButton).isShown() ? "pay " : "";
        out += details.findViewById(R.id.paymentDoneButton).isShown() ? "paid " : "";
        return out;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View lineRow(Activity details, int position) {
        RecyclerView list = details.findViewById(R.id.screen_body);
        list.scrollToPosition(position);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View openFeedback(Activity details) {
        details.findViewById(R.id.customerActionLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Taps the fourth star as a finger does, then draws the bar; the colour at each star's centre. */
    private static List<Integer> tapFourthStar(RatingBar bar) {
        bar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        float star = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 5f;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + star * 3.7f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getPaddingLeft() + star * 3.7f, y, 0));
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        List<Integer> centres = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            centres.add(drawn.getPixel((int) (bar.getPaddingLeft() + star * (i + 0.5f)), (int) y));
        }
        return centres;
    }

    private static View feedbackRow(View popup, int position) {
        RecyclerView list = popup.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the pay button and returns the intent it started for the UPI app. */
    private static Intent pay(Activity details) {
        details.findViewById(R.id.paymentActionButton).performClick();
        return shadowOf(details).getNextStartedActivityForResult().intent;
    }

    private static void upiResult(Activity details, Intent upi, int resultCode, String response) {
        shadowOf(details).receiveResult(upi, resultCode, new Intent().putExtra("response", response));
    }

    /** An order at table THANIMA of hotel 101 for customer 1: 2 x Appam with Stew, 1 x Kerala Meals. */
    private static String placeOrder() throws Exception {
        JSONObject head = new JSONObject().put("hotelId", "101").put("customerId", "1").put("type", "C")
                .put("tableUID", "THANIMA").put("paymentMode", "Cash");
        JSONArray lines = new JSONArray()
                .put(new JSONObject().put("submenuId", "1101").put("qty", "2"))
                .put(new JSONObject().put("submenuId", "1201").put("qty", "1"));
        return TestSupport.call("Orders/SaveCustomerOrder", new JSONObject().put("hotelMenu", head).put("subMenuList", lines))
                .getString("orderNo");
    }

    private static void setStatus(String orderNo, String status) throws Exception {
        TestSupport.call("Orders/SaveCustomerOrderStatus", new JSONObject().put("orderNo", orderNo).put("status", status));
    }

    private static JSONObject header(String orderNo) throws Exception {
        return details(orderNo).getJSONArray("mainList").getJSONObject(0);
    }

    private static JSONArray lines(String orderNo) throws Exception {
        return details(orderNo).getJSONArray("oList");
    }

    private static JSONObject details(String orderNo) throws Exception {
        return TestSupport.call("Orders/GetCustomerPreviousOrderDetails", new JSONObject().put("orderNo", orderNo));
    }
}
