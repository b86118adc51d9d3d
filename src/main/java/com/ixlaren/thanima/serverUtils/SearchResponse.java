/*
 * Reply of getFavouriteOutlets, holding the Search rows. A missing searchList key leaves it null.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.Search;

import java.util.List;

public class SearchResponse {

    private String success;
    private List<Search> searchList;

    public String getSuccess() {
        return success;
    }

    public List<Search> getSearchList() {
        return searchList;
    }
}
