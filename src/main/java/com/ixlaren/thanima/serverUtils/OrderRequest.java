/*
 * Body for the order calls: the menu header with its item lines to save an order, the number with
 * a status for a status change, or the number alone for detail lookups. Unused fields stay null
 * and are omitted.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.HotelMenu;
import com.ixlaren.thanima.model.HotelSubMenu;

import java.util.List;

public class OrderRequest {

    private HotelMenu hotelMenu;
    private List<HotelSubMenu> subMenuList;
    private String orderNo;
    private String status;

    public OrderRequest(HotelMenu hotelMenu, List<HotelSubMenu> subMenuList) {
        this.hotelMenu = hotelMenu;
        this.subMenuList = subMenuList;
    }

    public OrderRequest(String orderNo, String status) {
        this.orderNo = orderNo;
        this.status = status;
    }

    public OrderRequest(String orderNo) {
        this.orderNo = orderNo;
    }
}
