/*
 * Body of getFavouriteOutlets. The start and end positions are always sent as numbers, even when
 * 0, while null strings are dropped.
 */
package com.ixlaren.thanima.serverUtils;

public class SearchRequest {

    private String userId;
    private String locationId;
    private String query;
    private int startPosition;
    private int endPosition;

    public SearchRequest(String userId, String locationId, String query, int startPosition, int endPosition) {
        this.userId = userId;
        this.locationId = locationId;
        this.query = query;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }
}
