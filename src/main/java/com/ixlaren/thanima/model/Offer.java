/*
 * Offer entry from CustomerOfferResponse's list. With no setters, its fields get their values only
 * from the JSON through Gson.
 */
package com.ixlaren.thanima.model;

public class Offer {

    private String images;
    private String shotDesc;
    private String hotelName;
    private String description;

    public String getImages() {
        return images;
    }

    public String getShotDesc() {
        return shotDesc;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getDescription() {
        return description;
    }
}
