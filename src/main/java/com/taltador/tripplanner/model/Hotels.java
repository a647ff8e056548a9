package com.taltador.tripplanner.model;

/**
 * One hotel of a hotel search result page. Filled by Gson, so the field names are the JSON keys.
 * fullBookingURL may be empty, in which case fullUrl is opened instead.
 */
public class Hotels {
    private String id;
    private String name;
    private String rating;
    private String address;
    private String price;
    private String fullUrl;
    private String fullBookingURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getAddress() {
        return address;
    }

    public String getPrice() {
        return price;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getFullBookingURL() {
        return fullBookingURL;
    }
}
