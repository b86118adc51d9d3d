/*
 * Shared reply for item lists. oList holds the items, and the order-detail calls also fill
 * mainList with the order head, whose first entry BasketTest reads.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;

import java.util.List;

public class SubMenuResponse {

    private String success;
    private List<HotelSubMenu> oList;
    private List<Order> mainList;

    public String getSuccess() {
        return success;
    }

    public List<HotelSubMenu> getoList() {
        return oList;
    }

    public List<Order> getMainList() {
        return mainList;
    }
}
