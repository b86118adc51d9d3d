/*
 * Reply of getAllPostForMob: a status string plus the posts, null when the JSON lacks postList.
 */
package com.ixlaren.thanima.serverUtils;

import com.ixlaren.thanima.model.CustomerPost;

import java.util.List;

public class CustomerPostResponse {

    private String success;
    private List<CustomerPost> postList;

    public String getSuccess() {
        return success;
    }

    public List<CustomerPost> getPostList() {
        return postList;
    }
}
