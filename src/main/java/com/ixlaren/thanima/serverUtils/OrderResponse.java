/*
 * Reply of the previous-order calls. orderList is null when the JSON has no such key.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.Order;

import java.util.List;

public class OrderResponse {

    private String success;
    private List<Order> orderList;

    public String getSuccess() {
        return success;
    }

    public List<Order> getOrderList() {
        return orderList;
    }
}
