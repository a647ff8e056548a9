package com.taltador.tripplanner.model;

import java.util.ArrayList;

/**
 * One place of a places search result. Filled by Gson, so the field names are the JSON keys.
 * rating is kept as text because it is shown as it comes.
 */
public class Places {
    private String place_id;
    private String name;
    private String rating;
    private String formatted_address;
    private int user_ratings_total;
    private ArrayList<Photo> photos;

    public String getPlace_id() {
        return place_id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public int getUser_ratings_total() {
        return user_ratings_total;
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }
}
