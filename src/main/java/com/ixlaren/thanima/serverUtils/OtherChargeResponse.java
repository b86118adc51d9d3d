/*
 * Reply of getOtherCharges, with the OtherCharge rows in oList beside the status text.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.OtherCharge;

import java.util.List;

public class OtherChargeResponse {

    private String success;
    private List<OtherCharge> oList;

    public String getSuccess() {
        return success;
    }

    public List<OtherCharge> getoList() {
        return oList;
    }
}
