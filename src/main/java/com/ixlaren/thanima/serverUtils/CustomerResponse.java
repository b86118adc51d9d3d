/*
 * Reply of getProfileDataByCustomerId. BasketTest takes the address from the first entry of
 * customerList.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.Customer;

import java.util.List;

public class CustomerResponse {

    private String success;
    private List<Customer> customerList;

    public String getSuccess() {
        return success;
    }

    public List<Customer> getCustomerList() {
        return customerList;
    }
}
