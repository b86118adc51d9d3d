/*
 * Reply of getServiceEnabledLocation. The location data arrives as one string in ecatLoc.
 */
package com.ixlaren.thanima.serverUtils;

public class LocationResponse {

    private String success;
    private String ecatLoc;

    public String getSuccess() {
        return success;
    }

    public String getEcatLoc() {
        return ecatLoc;
    }
}
