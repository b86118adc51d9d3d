package com.ixlaren.thanima.model;

public class Location {

    private int id;
    private String name;
    // Not sent by the location search; kept empty so the drop-down subtitle shows no "null".
    private String state = "";
    private String country = "";

    public Location() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
