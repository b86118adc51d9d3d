/*
 * Body for the customer calls. The five public fields can be assigned directly after any
 * constructor, while the private ones are set only through the matching constructor. Gson skips
 * null strings but always writes the two int positions, as 0 when unset.
 */
package com.ixlaren.thanima.serverUtils;

public class CustomerRequest {

    public String mobile;
    public String sysGenOTP;
    public String customerId;
    public String userName;
    public String otp;

    private String userId;
    private String newPassword;
    private String name;
    private String email;
    private String address;
    private int startPosition;
    private int endPosition;

    public CustomerRequest() {
    }

    /**
     * Only userId is set here. Callers that also need mobile, otp or the other public fields
     * assign them afterwards.
     */
    public CustomerRequest(String userId) {
        this.userId = userId;
    }

    public CustomerRequest(String userId, String newPassword) {
        this.userId = userId;
        this.newPassword = newPassword;
    }

    public CustomerRequest(String customerId, String name, String email, String address) {
        this.customerId = customerId;
        this.name = name;
        this.email = email;
        this.address = address;
    }

    public CustomerRequest(String userId, int startPosition, int endPosition) {
        this.userId = userId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
