/*
 * A menu entry plus the order context around it: customer, table, type, amount, remark, delivery,
 * payment, location, other charge and version. Only menuId, menuName and hotelId have getters;
 * every other field is set but never read in this class.
 */
package com.ixlaren.thanima.model;

public class HotelMenu {

    private String menuId;
    private String menuName;
    private String hotelId;
    private String customerId;
    private String tableroomId;
    private String tableUID;
    private String type;
    /**
     * amount and otherCharge are Strings, unlike the BigDecimal money of CustomerOrder, so
     * arithmetic on them needs parsing first.
     */
    private String amount;
    private String remark;
    private String deliveryType;
    private String paymentMode;
    private String location;
    private String otherCharge;
    private String version;

    /**
     * Every field starts null; the setters fill them one at a time.
     */
    public HotelMenu() {
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setTableroomId(String tableroomId) {
        this.tableroomId = tableroomId;
    }

    public void setTableUID(String tableUID) {
        this.tableUID = tableUID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOtherCharge(String otherCharge) {
        this.otherCharge = otherCharge;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
