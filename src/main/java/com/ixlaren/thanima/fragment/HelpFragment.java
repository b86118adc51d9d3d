/*
 * Shows a fixed help page: onCreateView inflates the help layout and sets its displayText view to
 * the HTML that displayData builds, rendered through Html.fromHtml. The remaining lifecycle
 * overrides only call through to Fragment and keep no state.
 */
package com.ixlaren.thanima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixlaren.thanima.R;

public class HelpFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_activity, container, false);

        TextView helpTextView = view.findViewById(R.id.displayText);
        // Html.fromHtml turns the h4, p and br tags into styled text, and the newline characters
        // in the source string count only as whitespace, so line breaks come from the tags.
        helpTextView.setText(Html.fromHtml(displayData().toString()));

        return view;
    }

    /**
     * Builds the help HTML in one append covering how to reach a seller, place an order and pay;
     * the caller converts the builder with toString before rendering.
     */
    private StringBuilder displayData() {
        StringBuilder textData = new StringBuilder();

        // Double quotes inside the text, as around Waiting For Payment, are escaped so the Java
        // string literal stays intact while the HTML shows plain quotes.
        textData.append("<h4>Accessing the Sellers.</h4>\n" +
                "<p>Customers can access the Seller's either by</p>\n" +
                "<p>Scanning Seller's QR Code <br>\n" +
                "Enter Seller's Outlet ID <br>\n" +
                "Clicking Seller's ordering link <br>\n" +
                "Searching the Seller by Name or Location</p>\n" +
                "<h4>Placing the Orders.</h4>\n" +
                "<p>After accessing the Seller's Menu by any one of the above methods, swipe left or right to see the categories of products and it's details. Select the products you want, enter instructions if any and add items to the cart.</p>\n" +
                "<p>View cart to review the selected product or to adjust the quantity, Click Place order and in the order finalising window, check the order amount and other charges, Enter delivery instructions if any.</p>\n" +
                "<p>If you are placing the order for 'Home delivery' or 'Meet at vehicle' you have to fill the address column for the first time.</p>\n" +
                "<p>Click Send order to finalize and Send the order to the seller.</p>\n" +
                "<p>You will receive a order notification on the successful order placing.</p>\n" +
                "<p>Click the notification or select the previous order tab to see the order status.</p>\n" +
                "<p>You will get notifications when the seller 'views' or 'respond' to your order.</p>\n" +
                "<p>You can Pay the seller, once if the order status became \"Waiting For Payment\" </p>\n" +
                "<p>Note: The seller's may edit your order as per your request or with your permission, if there is any editing happened on your order, it will be displayed in the order.</p>\n" +
                "<p>Click the G Pay button to pay directly to the seller's account. </p>\n" +
                "<p>Note: Ecat only connects the customer Google pay account to the seller's Google Pay account. Check the seller details and payment amount before confirming the payment. On successful completion of the payment, you will get the payment status updated against your order.</p>\n");
        return textData;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
