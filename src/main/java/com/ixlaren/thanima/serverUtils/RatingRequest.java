/*
 * Body of sendCustomerFeedback: the rated Order plus HotelSubMenu entries for its items, nested as
 * JSON objects.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.HotelSubMenu;
import com.ixlaren.thanima.model.Order;

import java.util.List;

public class RatingRequest {

    private Order order;
    private List<HotelSubMenu> submenuFeedbacks;

    public RatingRequest(Order order, List<HotelSubMenu> submenuFeedbacks) {
        this.order = order;
        this.submenuFeedbacks = submenuFeedbacks;
    }
}
