package com.taltador.tripplanner.model;

/**
 * A photo of a place, known by the reference the photo service loads it with.
 */
public class Photo {
    private String photo_reference;

    public String getPhoto_reference() {
        return photo_reference;
    }
}
