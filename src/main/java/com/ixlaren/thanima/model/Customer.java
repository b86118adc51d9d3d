/*
 * Customer profile values exposed through getters only; nothing in this class assigns them, so
 * each returns null until filled by other means.
 */
package com.ixlaren.thanima.model;

public class Customer {

    private String customerName;
    private String mobile;
    private String email;
    private String cusAddress;
    private String password;

    public String getCustomerName() {
        return customerName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCusAddress() {
        return cusAddress;
    }

    public String getPassword() {
        return password;
    }
}
