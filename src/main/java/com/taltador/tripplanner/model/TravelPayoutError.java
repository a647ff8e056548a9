package com.taltador.tripplanner.model;

/**
 * Error body of the flight and hotel search services: the message to show.
 */
public class TravelPayoutError {
    private String message;

    public String getMessage() {
        return message;
    }
}
