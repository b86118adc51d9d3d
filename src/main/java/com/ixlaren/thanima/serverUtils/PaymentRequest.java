/*
 * Body of updatePaymentStatus: four strings that tie a transaction id to an order and a hotel, all
 * set together.
 */
package com.ixlaren.thanima.serverUtils;

public class PaymentRequest {

    private String hotelId;
    private String hotelName;
    private String orderId;
    private String transId;

    public PaymentRequest(String hotelId, String hotelName, String orderId, String transId) {
        this.hotelId = hotelId;
        this.hotelName = hotelName;
        this.orderId = orderId;
        this.transId = transId;
    }
}
