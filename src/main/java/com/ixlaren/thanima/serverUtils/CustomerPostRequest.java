/*
 * One body type serves four post calls. Each constructor fills only the fields its call needs, and
 * Gson leaves the null ones out of the JSON. The int postId is always written, as 0 when no
 * constructor set it.
 */
package com.ixlaren.thanima.serverUtils;

import java.util.List;

public class CustomerPostRequest {

    private String userId;
    private String areaId;
    private String hotelId;
    private String search;
    private String page;
    private List<String> postIds;
    private int postId;

    public CustomerPostRequest(String userId, String areaId, String hotelId, String search, String page) {
        this.userId = userId;
        this.areaId = areaId;
        this.hotelId = hotelId;
        this.search = search;
        this.page = page;
    }

    public CustomerPostRequest(String areaId, String page) {
        this.areaId = areaId;
        this.page = page;
    }

    public CustomerPostRequest(String userId, List<String> postIds) {
        this.userId = userId;
        this.postIds = postIds;
    }

    /**
     * The int coming first is what separates this from the (areaId, page) constructor, which takes
     * two strings.
     */
    public CustomerPostRequest(int postId, String userId) {
        this.postId = postId;
        this.userId = userId;
    }
}
