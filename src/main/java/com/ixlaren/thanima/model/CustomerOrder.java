/*
 * Mutable holder for one ordered item: the hotel, customer, table or room, menu and submenu item,
 * and the quantity and prices as BigDecimal. It also carries the order number, remarks,
 * preparation time, and food and location types. Apart from id, every field starts null after the
 * no-arg constructor and is filled one setter at a time. createdDate and status can be set but
 * have no getter here.
 */
package com.ixlaren.thanima.model;

import java.math.BigDecimal;

public class CustomerOrder {

    /**
     * A primitive int, so an unset id reads 0 rather than null.
     */
    private int id;
    private String hotelId;
    private String hotelName;
    private String customerId;
    private String tableroomId;
    private String tableroomNo;
    private String type;
    private String menuId;
    private String menuName;
    private String submenuId;
    private String submenuName;
    /**
     * Quantity and money use BigDecimal, so sums stay exact: three lines of 0.1 add to 0.3, where
     * double would give 0.30000000000000004. Compare them with compareTo, since equals also checks
     * scale and treats 2.0 and 2.00 as different.
     */
    private BigDecimal qty;
    private BigDecimal mrp;
    private BigDecimal amount;
    private BigDecimal totalAmount;
    private String orderNo;
    private String createdDate;
    private String status;
    private String remarks;
    private String preparationTime;
    private String description;
    private String foodType;
    private String locationType;

    /**
     * Leaves every BigDecimal null; a caller doing arithmetic on qty, mrp or amount must set them
     * first or get a NullPointerException.
     */
    public CustomerOrder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTableroomId() {
        return tableroomId;
    }

    public void setTableroomId(String tableroomId) {
        this.tableroomId = tableroomId;
    }

    public String getTableroomNo() {
        return tableroomNo;
    }

    public void setTableroomNo(String tableroomNo) {
        this.tableroomNo = tableroomNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getSubmenuId() {
        return submenuId;
    }

    public void setSubmenuId(String submenuId) {
        this.submenuId = submenuId;
    }

    public String getSubmenuName() {
        return submenuName;
    }

    public void setSubmenuName(String submenuName) {
        this.submenuName = submenuName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getMrp() {
        return mrp;
    }

    public void setMrp(BigDecimal mrp) {
        this.mrp = mrp;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * createdDate and status are write-only in this class; nothing here reads them back.
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFoodType() {
        return foodType;
    }

    public void setFoodType(String foodType) {
        this.foodType = foodType;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }
}
