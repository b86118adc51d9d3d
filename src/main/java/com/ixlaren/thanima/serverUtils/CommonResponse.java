/*
 * Generic reply: a status string and a message. orderNo and orderEnable stay null unless the
 * call's JSON carries those keys.
 */
package com.ixlaren.thanima.serverUtils;

public class CommonResponse {

    private String success;
    private String msg;
    private String orderNo;
    private String orderEnable;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderEnable() {
        return orderEnable;
    }
}
