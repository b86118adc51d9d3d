package com.ixlaren.thanima.serverUtils;

import java.math.BigDecimal;

/**
 * Body shared by the hotel calls. Each constructor fills one set of fields, and Gson omits the
 * ones left null. The two four-argument constructors differ in order and type: (hotelId, userId,
 * userType, sumTotal) with a BigDecimal last, and (tableUID, searchKey, userId, userType) with
 * four strings. Passing four strings therefore always picks the table form. sumTotal goes out as a
 * JSON number.
 */
public class HotelRequest {

    private String hotelId;
    private String userId;
    private String userType;
    private BigDecimal sumTotal;
    private String tableUID;
    private String searchKey;
    private int startPosition;
    private int endPosition;

    public HotelRequest(String hotelId, String userId, String userType, BigDecimal sumTotal) {
        this.hotelId = hotelId;
        this.userId = userId;
        this.userType = userType;
        this.sumTotal = sumTotal;
    }

    public HotelRequest(String tableUID, String searchKey, String userId, String userType) {
        this.tableUID = tableUID;
        this.searchKey = searchKey;
        this.userId = userId;
        this.userType = userType;
    }

    public HotelRequest(String hotelId, String userId, String userType) {
        this.hotelId = hotelId;
        this.userId = userId;
        this.userType = userType;
    }

    public HotelRequest(String hotelId, String userId, String userType, int startPosition, int endPosition) {
        this.hotelId = hotelId;
        this.userId = userId;
        this.userType = userType;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
