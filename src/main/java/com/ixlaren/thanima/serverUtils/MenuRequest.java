/*
 * Body of getSubMenuListForChangeSoldOut: user, menu and search text, each dropped from the JSON
 * when null.
 */
package com.ixlaren.thanima.serverUtils;

public class MenuRequest {

    private String userId;
    private String menuId;
    private String search;

    public MenuRequest(String userId, String menuId, String search) {
        this.userId = userId;
        this.menuId = menuId;
        this.search = search;
    }
}
