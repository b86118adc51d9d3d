/*
 * One feed post: hotel, date, description, location, coordinates, table UID and images, along with
 * its like state. Only rowId, postIsLiked and totalLikes can change after construction. The other
 * content fields have getters but no setters here, so they stay null or 0 unless filled by other
 * means.
 */
package com.ixlaren.thanima.model;

public class CustomerPost {

    /**
     * rowId has a setter but no getter in this class.
     */
    private int rowId;
    private boolean showShimmer;
    private int postId;
    /**
     * Like state and count are Strings, so a like toggle must write text values, not a boolean or
     * number.
     */
    private String postIsLiked;
    private String totalLikes;
    private String hotelId;
    private String hotelName;
    private String postDate;
    private String description;
    private String location;
    private String tableUID;
    /**
     * Latitude and longitude are Strings and must be parsed before use as coordinates.
     */
    private String latitude;
    private String longitude;
    private String hotelLogo;
    private String postImage;

    /**
     * Sets only rowId and the showShimmer flag; the flag cannot change after this.
     */
    public CustomerPost(int rowId, boolean showShimmer) {
        this.rowId = rowId;
        this.showShimmer = showShimmer;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public boolean isShowShimmer() {
        return showShimmer;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostIsLiked() {
        return postIsLiked;
    }

    public void setPostIsLiked(String postIsLiked) {
        this.postIsLiked = postIsLiked;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getTableUID() {
        return tableUID;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getHotelLogo() {
        return hotelLogo;
    }

    public String getPostImage() {
        return postImage;
    }
}
