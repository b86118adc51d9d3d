/*
 * Row of SearchResponse's list, filled from JSON and read only through getters. Its tableUID is
 * the same kind of key HotelRequest can send.
 */
package com.ixlaren.thanima.model;

public class Search {

    private String hotelName;
    private String location;
    private String image;
    private String tableUID;

    public String getHotelName() {
        return hotelName;
    }

    public String getLocation() {
        return location;
    }

    public String getImage() {
        return image;
    }

    public String getTableUID() {
        return tableUID;
    }
}
