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

/**
 * Shows a fixed privacy notice. The text is built in code as HTML and rendered into a single
 * TextView, so no network or database access happens here.
 */
public class PrivacyPolicyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself. Attaching here would add it twice.
        View view = inflater.inflate(R.layout.privacy_policy_activity, container, false);
        TextView textView = view.findViewById(R.id.displayText);
        // Html.fromHtml handles only a subset of tags and ignores inline CSS. The
        // style='text-align:justify;' attributes therefore have no visible effect, and the
        // trailing br tags are what put the gaps between paragraphs.
        textView.setText(Html.fromHtml(displayData().toString()));
        return view;

    }

    /**
     * Builds the notice as one HTML string, one append per paragraph, so the order of appends is
     * the order shown on screen. Headings are bold p elements and body paragraphs end with a br to
     * add spacing.
     */
    private StringBuilder displayData() {
        StringBuilder sb = new StringBuilder();
        sb.append("<p><b>Personal Information Collection and Storage</b></p>");
        // The adjacent literals are joined at compile time, so the line breaks here are only for
        // the source layout. Each piece needs its own trailing space, or the words on either side
        // run together.
        sb.append("<p style='text-align:justify;'>Ecat.in being an online order processing portal collects and stores the " +
                "information provided by its customers. The data which we stores includes the registration details of our " +
                "customers, the Order form related details and the Menu details of the Merchants. We use this information to " +
                "enable the digital menu, handle the ordering process, enabling the order import facilities, communicate with " +
                "customers about order status, Menu search, schemes and promotional offers, update our records and generally " +
                "maintain your accounts with us. </p><br/>");
        sb.append("<p><b>Here are the types of information we gather</b></p>");
        sb.append("<p style='text-align:justify;'>A. Account Information: The registration details of the customers will be stored by us " +
                "for managing the user accounts. The account information gathering is from two sources a) the registration " +
                "information provided by the customer while creating the account b) the information like menu images and pricing " +
                "provided by the merchants, after signing in. The information provided by the merchants about their menu will be used for " +
                "the purpose of placing orders to them by the customers. All the information collected from the merchants will be non " +
                "confidential and general details.</p><br/>");
        sb.append("<p style='text-align:justify;'>B. Ecat.in act as a supporting platform and the database created by the merchants (Menu or E-catalogue) " +
                "for exposing to their customers in all the means belongs to them, and they themselves has to ensure not to use " +
                "the copyrighted contents and third parties private contents. Ecat.in will not be responsible for any of such " +
                "incidents arising by violating these policies.</p><br/>");
        sb.append("<p style='text-align:justify;'>C. E- Catalogue related data: For viewing the digital menu and for placing orders by " +
                "the customers the merchants have to expose their digital menu with or without images, this intern " +
                "can be accessed by the customers for knowing the menu details of the merchants and for placing the orders. " +
                "By using the platform ecat.in and creating a business profile, merchants are supposed to agree the above mentioned " +
                "terms and conditions.</p><br/>");
        sb.append("<p style='text-align:justify;'>D. We will be providing the registration details like customer name, contact number, mail id or " +
                "the location details to the merchants for delivering a better service to the customers.</p><br/>");
        sb.append("<p style='text-align:justify;'>E. User generated data: this will be the orders generated by the users and it will be stored in " +
                "the server for a particular time period.</p><br/>");
        sb.append("<p style='text-align:justify;'>F. Device Id, camera and storage access will be requested by the mobile application which can be " +
                "opted out by the customer. This is for the purpose of scanning the QR code; get back to customers with the order status " +
                "updates etc. By using the platform ecat.in and creating a customer profile, customers are supposed to agree the above mentioned " +
                "terms and conditions. </p><br/>");
        sb.append("<p style='text-align:justify;'>G. Any variations in the Menu details, Orders Placed etc should be directly communicated with the concerned " +
                " merchants and it\u2019s their responsibility to address the customers about the under laying factors.</p><br/>");
        // Long paragraphs kept as single literals work the same as split ones. Splitting them only
        // changes how the source reads.
        sb.append("<p style='text-align:justify;'>By using or continuing to use the site you agree to our use of your information (including sensitive personal information) in accordance with this Privacy Notice, as may be amended from time to time by Ecat.in on its discretion. You also agree and consent to us collecting, storing, processing, transferring and sharing information (including sensitive personal information) related to you with third parties or service providers for the purposes as set out in this Privacy Notice.</p><br/>");
        sb.append("<p style='text-align:justify;'>We may be required to share the aforesaid information with government authorities and agencies for the purposes of verification of identity or for prevention, detection or investigation, including of cyber incidents, prosecution and punishment of offences. You agree and consent for Ecat.in to disclose your information, if so required, under applicable law.</p><br/>");
        sb.append("<p><b>Compliance with the FDA and other Consumer Policies</b></p>");
        sb.append("<p style='text-align:justify;'>Ecat.in is only a networking portal between the Merchants and the customers. Ecat.in is " +
                "not liable on the business involved and we recommend the users to strictly adhere to all the applicable laws " +
                "while carrying out their business.</p><br/>");
        sb.append("<p><b>Third-Party Advertisers and Links to Other Web sites</b></p>");
        sb.append("<p style='text-align:justify;'>Our site does not include any third-party advertising and links to other Web sites.</p><br/>");
        sb.append("<p><b>Sharing of the received Information</b></p>");
        sb.append("<p style='text-align:justify;'>Information about our customers is an important part of our business and we are not in the business of selling it to others. </p><br/>");
        sb.append("<p><b>Notices and Revisions</b></p>");
        sb.append("<p style='text-align:justify;'>If you have any concern about privacy or grievances at Ecat.in please contact us with a thorough description and we will try to resolve the issue for you.</p><br/>");
        sb.append("<p style='text-align:justify;'>Our business changes constantly and our Privacy Notice and the Conditions of Use will change also. We may e-mail periodic reminders of our notices and conditions, unless you have instructed us not to, but you should check our website frequently to see recent changes.</p><br/>");
        sb.append("<p style='text-align:justify;'>Unless stated otherwise, our current Privacy Notice applies to all information that we have about you and your account. We stand behind the promises we make, however, and will never materially change our policies and practices to make them less protective of customer information collected in the past without the consent of affected customers.</p><br/>");
        sb.append("<p><b>Information which the user Can Access</b></p>");
        sb.append("<p style='text-align:justify;'>Information you can access in Ecat.in are: information regarding orders; personal information (including name, e-mail, password, communications and personalized advertising preferences and address book); notification settings (including Alerts, Available to Order notifications, Delivers, Recommended for You and newsletters)</p><br/>");
        return sb;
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
