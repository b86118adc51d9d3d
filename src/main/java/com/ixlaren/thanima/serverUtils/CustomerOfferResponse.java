/*
 * Reply of getAllOfferForMob: a status string plus the offers, null when the JSON has no
 * offerList.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.Offer;

import java.util.List;

public class CustomerOfferResponse {

    private String success;
    private List<Offer> offerList;

    public String getSuccess() {
        return success;
    }

    public List<Offer> getOfferList() {
        return offerList;
    }
}
