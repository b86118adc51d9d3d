/*
 * Body for two item calls: (menuId, searchData) to load items, or (userId, submenuId, status) to
 * change one item. Fields the chosen constructor skips stay null and are omitted from the JSON.
 */
package com.ixlaren.thanima.serverUtils;

public class SubMenuRequest {

    private String menuId;
    private String searchData;
    private String userId;
    private String submenuId;
    private String status;

    public SubMenuRequest(String menuId, String searchData) {
        this.menuId = menuId;
        this.searchData = searchData;
    }

    public SubMenuRequest(String userId, String submenuId, String status) {
        this.userId = userId;
        this.submenuId = submenuId;
        this.status = status;
    }
}
