/*
 * Shows a fixed about page that has no network, session or saved state. onCreateView inflates the
 * layout and fills its one text view with an HTML string from displayData, turned into styled text
 * by Html.fromHtml. The other lifecycle overrides only call through to the superclass.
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

public class AboutUsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is not attached to the container (false) because the fragment manager
        // adds the returned view to the container itself. A view that already has a parent cannot
        // be added again.
        View view = inflater.inflate(R.layout.about_us_activity, container, false);
        ((TextView) view.findViewById(R.id.displayText)).setText(Html.fromHtml(displayData().toString()));
        return view;
    }
    /**
     * Builds the page as one HTML string. Html.fromHtml collapses the plain "\n" characters into
     * spaces, so visible breaks come only from the <p>, <h4> and <br> tags.
     */
    private StringBuilder displayData()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<h4>About Ecat</h4>\n");
        builder.append("<p>Ecat is a digital Menu Platform which gives access to the products of a Seller and facilitates digital ordering. Customers can access the Seller's Menu either by scanning QR Code, enter Outlet ID, clicking order link or by finding the seller name.</p>\n");
        // The product categories here are split by "\n", not by <br>. So "Restaurants, Bakeries,
        // Juice Shop,\nSuper Market" renders as one run of text between the two <br> tags.
        builder.append("<p>Ecat is a universal Menu App which can be used in areas like</p>\n<br>Restaurants, Bakeries, Juice Shop,\nSuper Market, Provision Stores, Grocery Stores,\nVegitables Stores, Fish & Meat Product \nHome Made Food & other Product Sellers,\nAny Kind of food and related Products Sellers<br>\n" +
                "<p>Other than food products, Ecat can be used for the any merchants who are having a list of products or services available with them and are using Whatsapp or related platform for their business</p>\n");
        builder.append("<h4>Advantages</h4>\n");
        builder.append("<p>Ecat is a unique Digital Menu App which brings the list of products or services offered by a seller, directly to finger tips of the customer. Ecat helps in maintaining  social distancing, reduce contact time, enable hygiene and touch free purchase.</p>\n");
        builder.append("<p>Seller's can start their virtual store with zero investment and get the orders and payment from their customers. It will provide a structured and systematic data which helps the seamless order processing.</p>\n");
        builder.append("<h4>About Company</h4>\n");
        builder.append("<p>Ecat is a product of the company Acme Co. who are the pioneers in Pharma and General trade order automation.</p>\n");
        // Each address line is wrapped in <br> on both sides, so consecutive lines are separated
        // by blank space rather than a single break.
        builder.append("<br>Acme Sample Company<br>\n");
        builder.append("<br>Unit 1,  First Floor,<br>\n");
        builder.append("<br>Example Building.<br>\n");
        builder.append("<br>Sample Park,  Sampletown.<br>\n");
        // The contact heading is the last element and has no trailing newline, which HTML parsing
        // would ignore anyway.
        builder.append("<h4>Contact: +00 0000000000 </h4>");

        return builder;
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
