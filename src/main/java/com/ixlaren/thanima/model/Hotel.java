/*
 * Hotel details tied to a table, a customer and a location type. The identity fields are settable,
 * while cusAddress, orderEnable, hotelDesc and images have only getters, so they stay null or 0
 * unless filled by other means.
 */
package com.ixlaren.thanima.model;

public class Hotel {

    private String hotelId;
    private String hotelName;
    private String tableUID;
    private String tableroomId;
    private String customerId;
    private String locationType;
    private String cusAddress;
    /**
     * An int flag, so an unset value reads 0.
     */
    private int orderEnable;
    private String hotelDesc;
    /**
     * All images are held in one String.
     */
    private String images;

    public Hotel() {
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getTableUID() {
        return tableUID;
    }

    public void setTableUID(String tableUID) {
        this.tableUID = tableUID;
    }

    public String getTableroomId() {
        return tableroomId;
    }

    public void setTableroomId(String tableroomId) {
        this.tableroomId = tableroomId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getCusAddress() {
        return cusAddress;
    }

    public int getOrderEnable() {
        return orderEnable;
    }

    public String getHotelDesc() {
        return hotelDesc;
    }

    public String getImages() {
        return images;
    }
}
