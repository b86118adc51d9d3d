/*
 * Charge text and disclaimer for a hotel, read from OtherChargeResponse's list.
 */
package com.ixlaren.thanima.model;

public class OtherCharge {

    private String otherCharge;
    private String disclaimer;

    public String getOtherCharge() {
        return otherCharge;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
