/*
 * One order header as the server lists it, both in OrderResponse and in SubMenuResponse's
 * mainList, with Gson filling each field from its JSON key. Only orderNo, customerFeedBack and
 * rating have setters, so those three are the only fields code can change before the object is
 * sent again, for example inside a RatingRequest. Every other value stays exactly as the server
 * wrote it.
 */
package com.ixlaren.thanima.model;

public class Order {

    private String orderNo;
    private String customerFeedBack;
    private int rating;
    private String hotelName;
    private String tableroomId;
    private String tableorRoomno;
    private String orderType;
    private String orderDate;
    private String amount;
    private String status;
    /**
     * An int, so an order whose JSON lacks this key reads as 0.
     */
    private int isReviewed;
    private String payId;
    private String paymentStatus;
    private String customerName;
    private String mobile;
    private String cusAddress;
    private String msg;

    public Order() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCustomerFeedBack(String customerFeedBack) {
        this.customerFeedBack = customerFeedBack;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getTableroomId() {
        return tableroomId;
    }

    public String getTableorRoomno() {
        return tableorRoomno;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public int getIsReviewed() {
        return isReviewed;
    }

    public String getPayId() {
        return payId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCusAddress() {
        return cusAddress;
    }

    public String getMsg() {
        return msg;
    }
}
