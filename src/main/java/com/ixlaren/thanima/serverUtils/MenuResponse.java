/*
 * Reply of getMenuListForChangeSoldOut. The menus come in oList, which Gson fills as an ArrayList.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.HotelMenu;

import java.util.ArrayList;

public class MenuResponse {

    private String success;
    private ArrayList<HotelMenu> oList;

    public String getSuccess() {
        return success;
    }

    public ArrayList<HotelMenu> getoList() {
        return oList;
    }
}
