/*
 * Holds one menu item as the server sends and takes it. Gson fills the private fields from the
 * JSON keys of the same names inside SubMenuResponse's oList. The same object can go back out
 * inside OrderRequest's item list or RatingRequest's feedback list. Only a few fields have
 * setters, so code can change id, name, price, quantity, amount, remark, status, rating and the
 * reviewed flag, and the rest stay as the JSON gave them.
 */
package com.ixlaren.thanima.model;

public class HotelSubMenu {

    private String submenuId;
    private String submenuName;
    private String description;
    private String prepationTime;
    /**
     * Prices, quantities and amounts are kept as text, so any arithmetic has to parse them first,
     * for example through Constants.roundStrAmount.
     */
    private String mrp;
    private String oldMrp;
    private String qty;
    private String amount;
    private String remark;
    private String status;
    private String foodType;
    private int isSpecial;
    private String iconImage;
    private String image;
    /**
     * Plain int fields default to 0 when the JSON has no such key, so an item without a rating
     * reads as 0.
     */
    private int rating;
    private int isReviewed;

    public HotelSubMenu() {
    }

    public String getSubmenuId() {
        return submenuId;
    }

    public void setSubmenuId(String submenuId) {
        this.submenuId = submenuId;
    }

    public String getSubmenuName() {
        return submenuName;
    }

    public void setSubmenuName(String submenuName) {
        this.submenuName = submenuName;
    }

    public String getDescription() {
        return description;
    }

    public String getPrepationTime() {
        return prepationTime;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getOldMrp() {
        return oldMrp;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFoodType() {
        return foodType;
    }

    public int getIsSpecial() {
        return isSpecial;
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getImage() {
        return image;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Returns the stored int as it is, not a boolean; it is 0 until setIsReviewed or the JSON
     * gives it another value.
     */
    public int isReviewed() {
        return isReviewed;
    }

    public void setIsReviewed(int isReviewed) {
        this.isReviewed = isReviewed;
    }
}
