/*
 * Reply of getLikedPostForMob: the liked posts come as plain strings.
 */
package com.ixlaren.thanima.serverUtils;

import java.util.List;

public class LikeResponse {

    private String success;
    private List<String> postList;

    public String getSuccess() {
        return success;
    }

    public List<String> getPostList() {
        return postList;
    }
}
