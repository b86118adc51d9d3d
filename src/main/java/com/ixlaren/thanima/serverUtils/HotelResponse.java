/*
 * Reply of loadMenuDataByHotelId, with hotel rows and menu rows in separate lists. Either list is
 * null when its key is missing.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.Hotel;
import com.ixlaren.thanima.model.HotelMenu;

import java.util.List;

public class HotelResponse {

    private String success;
    private List<Hotel> hotelList;
    private List<HotelMenu> menuList;

    public String getSuccess() {
        return success;
    }

    public List<Hotel> getHotelList() {
        return hotelList;
    }

    public List<HotelMenu> getMenuList() {
        return menuList;
    }
}
