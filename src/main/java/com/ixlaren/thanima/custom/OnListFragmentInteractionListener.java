package com.ixlaren.thanima.custom;

import android.net.Uri;

import com.ixlaren.thanima.model.CustomerOrder;
import com.ixlaren.thanima.model.CustomerPost;
import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;
import com.ixlaren.thanima.model.Search;

/**
 * One listener shared by the list adapters and the screens that host them. Each adapter calls the
 * overload for its own row type; the hosts implement every overload.
 */
public interface OnListFragmentInteractionListener {

    // the basket changed (a line was edited or deleted)
    void onListFragmentInteraction();

    void onListFragmentInteraction(CustomerOrder item);

    void onListFragmentInteraction(HotelMenu item);

    // type is one of "MAP_CLICK", "LIKE_CLICK", "MENU_CLICK", "HOTEL_CLICK"
    void onListFragmentInteraction(CustomerPost item, String type);

    void onListFragmentInteraction(Uri uri);

    void onListFragmentInteraction(HotelSubMenu item);

    void onListFragmentInteraction(Order item);

    void onListFragmentInteraction(Search item);
}
