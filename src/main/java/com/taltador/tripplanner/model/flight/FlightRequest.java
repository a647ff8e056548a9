/*
 * Holds one flight search request, filled through setters and then turned into JSON by Gson, with
 * each field written under its own name as a key and passengers and segments nested as an object
 * and an array. Only user_ip can be read back.
 */
package com.taltador.tripplanner.model.flight;

import java.util.ArrayList;

/**
 * Body of a flight search request, turned into JSON by Gson, so the field names are the keys sent.
 */
public class FlightRequest {
    private String marker;
    private String host;
    private String user_ip;
    private String locale;
    private String trip_class;
    private String currency;
    private Passengers passengers;
    /**
     * Each entry becomes one element of the segments array, in list order.
     */
    private ArrayList<Segments> segments;
    private String signature;

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUser_ip() {
        return user_ip;
    }

    public void setUser_ip(String user_ip) {
        this.user_ip = user_ip;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTrip_class(String trip_class) {
        this.trip_class = trip_class;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPassengers(Passengers passengers) {
        this.passengers = passengers;
    }

    public void setSegments(ArrayList<Segments> segments) {
        this.segments = segments;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
