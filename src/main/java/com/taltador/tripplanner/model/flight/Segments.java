package com.taltador.tripplanner.model.flight;

/**
 * One leg of a flight search: origin and destination codes and the date.
 */
public class Segments {
    private String origin;
    private String destination;
    private String date;

    public Segments(String origin, String destination, String date) {
        this.origin = origin;
        this.destination = destination;
        this.date = date;
    }
}
