/*
 * Body of the device-info and logout calls. The three-argument form leaves newDeviceId null, so
 * Gson omits it, and leaves version at 0, which Gson still sends.
 */
package com.ixlaren.thanima.serverUtils;

public class UserRequest {

    private String userId;
    private String userType;
    private String deviceId;
    private String newDeviceId;
    private int version;

    public UserRequest(String userId, String userType, String deviceId) {
        this.userId = userId;
        this.userType = userType;
        this.deviceId = deviceId;
    }

    public UserRequest(String userId, String userType, String deviceId, String newDeviceId, int version) {
        this.userId = userId;
        this.userType = userType;
        this.deviceId = deviceId;
        this.newDeviceId = newDeviceId;
        this.version = version;
    }
}
